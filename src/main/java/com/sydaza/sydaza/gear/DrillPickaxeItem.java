/*
 * A pickaxe on a fixed tier that stores a charge from 0 to 64 in the DRILL_CHARGE data component.
 * Fuel-tagged items add 16 each, either through a right-click with fuel in the other hand or a
 * right-click of fuel onto the drill in an inventory slot; both paths go through refuel.
 * DrillMining reads and spends the charge through the static charge and setCharge helpers.
 */
package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.common.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A pickaxe that carries a charge in a data component, refilled with fuel items.
 * While charged it breaks a 3×3 area per block mined (see DrillMining).
 */
public class DrillPickaxeItem extends PickaxeItem {

    /**
     * Four fuel items fill an empty drill.
     */
    public static final int MAX_CHARGE = 64;
    /** Charge added per fuel item consumed. */
    public static final int CHARGE_PER_EMBER = 16;
    /** Items that recharge the drill. */
    public static final TagKey<Item> FUEL = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sydaza", "recharge_pioche_a_forage"));

    /** Tool tier of the drill, repaired with the items of its own tag. */
    public enum Tier implements net.minecraft.world.item.Tier {
        /**
         * Only one instance of the enum exists, and the constructor passes it to PickaxeItem.
         */
        INSTANCE;

        static final TagKey<Item> REPAIR = TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("sydaza", "repare_pioche_a_forage"));

        @Override
        public int getUses() {
            return 1800;
        }

        @Override
        public float getSpeed() {
            return 4.0f;
        }

        @Override
        public float getAttackDamageBonus() {
            return 3.0f;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            // Harvests what a diamond pickaxe can.
            return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
        }

        @Override
        public int getEnchantmentValue() {
            return 12;
        }

        @Override
        public Ingredient getRepairIngredient() {
            return Ingredient.of(REPAIR);
        }
    }

    public DrillPickaxeItem(final Properties properties) {
        super(Tier.INSTANCE, properties);
    }

    public static int charge(final ItemStack stack) {
        // A stack without the component reads as 0, so a new drill starts uncharged.
        return stack.getOrDefault(GearComponents.DRILL_CHARGE.get(), 0);
    }

    public static void setCharge(final ItemStack stack, final int charge) {
        // Clamped to 0…MAX_CHARGE, e.g. 56 + 16 = 72 is stored as 64 and the excess is lost;
        // negative values become 0.
        stack.set(GearComponents.DRILL_CHARGE.get(), Math.max(0, Math.min(MAX_CHARGE, charge)));
    }

    private static boolean isFuel(final ItemStack stack) {
        return stack.is(FUEL);
    }

    /** Consumes one fuel item (none in creative) and adds CHARGE_PER_EMBER to the charge. */
    private static boolean refuel(final ItemStack drill, final ItemStack fuel, final Player player) {
        // Returns false without consuming anything when the drill is full or the item is not fuel.
        if (charge(drill) >= MAX_CHARGE || !isFuel(fuel)) {
            return false;
        }
        // Checked before shrink, since shrinking may empty the stack and an empty stack no longer
        // matches the shard.
        final boolean shard = fuel.is(ModItems.SPORE_SHARD.get());
        setCharge(drill, charge(drill) + CHARGE_PER_EMBER);
        if (!player.getAbilities().instabuild) {
            fuel.shrink(1);
        }
        if (shard) {
            // A null player means every nearby player hears the sound, including the one
            // refuelling.
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.7f, 1.2f);
        } else {
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.5f, 1.4f);
        }
        return true;
    }

    /** Right-click with fuel in the other hand: refuels the drill in this hand. */
    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack drill = player.getItemInHand(hand);
        // Fuel is taken from whichever hand does not hold the drill.
        final ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!isFuel(other)) {
            return InteractionResultHolder.pass(drill);
        }
        if (charge(drill) >= MAX_CHARGE) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.sydaza.drill_full"), true);
            }
            return InteractionResultHolder.fail(drill);
        }
        // Only the server changes the charge and reports it; sidedSuccess returns SUCCESS on the
        // client and CONSUME on the server.
        if (!level.isClientSide) {
            refuel(drill, other, player);
            player.displayClientMessage(Component.translatable("message.sydaza.drill_charge",
                    charge(drill), MAX_CHARGE), true);
        }
        return InteractionResultHolder.sidedSuccess(drill, level.isClientSide);
    }

    /** Right-click with fuel on the drill in the inventory, no hand juggling. */
    @Override
    public boolean overrideOtherStackedOnMe(final ItemStack stack, final ItemStack other, final Slot slot,
            final ClickAction action, final Player player, final SlotAccess carried) {
        // Only right-clicks with fuel are handled; anything else falls through to normal slot
        // behaviour.
        if (action != ClickAction.SECONDARY || !isFuel(other)) {
            return false;
        }
        // Returning true eats the click even when the slot forbids changes, so the fuel is never
        // swapped into the drill's slot.
        if (slot.allowModification(player)) {
            refuel(stack, other, player);
        }
        return true;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context,
            final List<Component> tooltip, final TooltipFlag flag) {
        // Lines added after the default tooltip: charge out of max in gold, then description, fuel
        // value and a vein-mining note.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.sydaza.pioche_a_forage.charge",
                charge(stack), MAX_CHARGE).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.sydaza.pioche_a_forage").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.sydaza.pioche_a_forage.fuel", CHARGE_PER_EMBER)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.sydaza.pioche_a_forage.vein")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
