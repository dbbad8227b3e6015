// Stand-in for NeoForge 21.1's CommonHooks: the static helpers Sydaza calls, posting the events they stand for.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;

public class CommonHooks {
    private CommonHooks() {
    }

    public static boolean canCropGrow(Level level, BlockPos pos, BlockState state, boolean def) {
        BlockEvent.CropGrowEvent.Pre event = NeoForge.EVENT_BUS.post(new BlockEvent.CropGrowEvent.Pre(level, pos, state));
        return switch (event.getResult()) {
            case GROW -> true;
            case DO_NOT_GROW -> false;
            case DEFAULT -> def;
        };
    }

    public static void fireCropGrowPost(Level level, BlockPos pos, BlockState state) {
        NeoForge.EVENT_BUS.post(new BlockEvent.CropGrowEvent.Post(level, pos, state, level.getBlockState(pos)));
    }

    /** Whether a living entity may destroy the block at pos: loaded, mob griefing allowed, and not an unbreakable block. */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        if (!level.isLoaded(pos)) return false;
        BlockState state = level.getBlockState(pos);
        return EventHooks.canEntityGrief(level, entity) && state.getDestroySpeed(level, pos) >= 0;
    }

    /** Runs the global loot modifiers (data/neoforge/loot_modifiers/global_loot_modifiers.json) over generated loot. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }
}
