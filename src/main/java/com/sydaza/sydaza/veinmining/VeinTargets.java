package com.sydaza.sydaza.veinmining;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * Sydaza's vein-mining target checks: tool detection and crop maturity across integer
 * block properties.
 */
public final class VeinTargets {

    private VeinTargets() {}

    /** True for any pickaxe-shaped tool — keyed on the item tag and the NeoForge
     *  {@code PICKAXE_DIG} item ability rather than a fixed item list. */
    public static boolean isPickaxe(ItemStack stack) {
        // Either the tag or the dig ability is enough, so a tool that declares only one of them
        // still counts.
        return stack.is(ItemTags.PICKAXES) || stack.canPerformAction(ItemAbilities.PICKAXE_DIG);
    }

    /** True for any axe-shaped tool — keyed on the item tag and the
     *  NeoForge {@code AXE_DIG} item ability. */
    public static boolean isAxe(ItemStack stack) {
        return stack.is(ItemTags.AXES) || stack.canPerformAction(ItemAbilities.AXE_DIG);
    }

    /** True when the block is a crop or nether wart at its maximum growth stage. Other blocks
     *  in the crops tag count when their integer "age" property is at its maximum; stems and
     *  double-block plants never count. */
    public static boolean isMatureCrop(BlockState state) {
        if (state.getBlock() instanceof CropBlock crop) {
            // CropBlock decides maturity itself through isMaxAge.
            return crop.isMaxAge(state);
        }
        if (state.getBlock() instanceof NetherWartBlock) {
            // Nether wart's age runs from 0 to 3, so 3 is mature.
            return state.getValue(NetherWartBlock.AGE) >= 3;
        }
        // Stems, attached stems and two-block-tall plants never count, whatever their age.
        if (state.is(BlockTags.CROPS)
                && !(state.getBlock() instanceof StemBlock)
                && !(state.getBlock() instanceof AttachedStemBlock)
                && !state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            for (Property<?> property : state.getProperties()) {
                // Matched by the name "age" because each block may define its own integer age
                // property with its own range.
                if (property instanceof IntegerProperty ageProperty
                        && "age".equals(property.getName())) {
                    // The maximum comes from the property's own values, so an age of 0 to 7 gives
                    // 7.
                    int maxAge = ageProperty.getPossibleValues().stream()
                            .mapToInt(Integer::intValue)
                            .max()
                            .orElse(0);
                    // A property whose only value is 0 never counts as mature.
                    return maxAge > 0 && state.getValue(ageProperty) >= maxAge;
                }
            }
        }
        return false;
    }
}
