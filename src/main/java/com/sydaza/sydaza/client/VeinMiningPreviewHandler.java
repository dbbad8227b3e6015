/*
 * Shows the player which other blocks a vein-mining break would take. On each client tick, a chain
 * of early returns checks for a world, a player, an aimed block, the local toggle, non-creative
 * mode, a usable size limit and a held attack key. Only every fifth tick that passes these checks
 * does real work. determineMatch sorts the origin block into a Match, the held tool and harvest
 * ability are checked, the flood fill collects the extra positions, and an END_ROD particle is
 * spawned at each one.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.food.FoodTags;
import com.sydaza.sydaza.veinmining.VeinFloodFill;
import com.sydaza.sydaza.veinmining.VeinTargets;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Aperçu côté client : pendant que le joueur maintient le clic gauche avec le minage en filon actif,
 * on rafraîchit régulièrement des particules sur les autres blocs qui seraient minés, pour qu'il
 * voie ce qui va s'exécuter.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class VeinMiningPreviewHandler {
    private static final int REFRESH_INTERVAL_TICKS = 5;
    /**
     * Advanced only after every earlier check passes and never reset, so the cadence counts ticks
     * spent holding attack on a block.
     */
    private static int tickCounter = 0;

    private VeinMiningPreviewHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) return;
        if (minecraft.hitResult == null) return;

        if (!ClientVeinMiningToggleHandler.isEnabledLocally()) return;
        if (minecraft.player.isCreative()) return;
        // The origin block is broken anyway, so the preview covers the size limit minus one. For
        // example, a limit of 1 gives 0 and nothing is shown.
        int maxExtra = ClientVeinLimits.maxSize() - 1;
        if (maxExtra <= 0) return;
        if (!minecraft.options.keyAttack.isDown()) return;
        if (!(minecraft.hitResult instanceof BlockHitResult blockHit) || blockHit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        tickCounter++;
        // With an interval of 5, particles appear when the counter reaches 5, 10, 15, and so on.
        if (tickCounter % REFRESH_INTERVAL_TICKS != 0) return;

        BlockPos origin = blockHit.getBlockPos();
        BlockState originState = level.getBlockState(origin);
        ItemStack tool = minecraft.player.getMainHandItem();

        Match match = determineMatch(originState);
        if (match == null) return;
        if (!match.requiredTool().test(tool)) return;
        // Ore and wood matches require the player to be able to harvest the origin. Crop and
        // stem-fruit matches set toolMatters to false and accept any tool.
        if (match.toolMatters() && !originState.canHarvestBlock(level, origin, minecraft.player)) return;

        List<BlockPos> extra = floodFill(level, origin, match.matches(), maxExtra);
        if (extra.isEmpty()) return;

        RandomSource random = level.random;
        for (BlockPos pos : extra) {
            // Each particle sits at the block centre, shifted randomly by up to 0.15 on each axis,
            // and drifts upward at 0.01.
            level.addParticle(
                    ParticleTypes.END_ROD,
                    pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.3,
                    pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.3,
                    pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.3,
                    0.0, 0.01, 0.0
            );
        }
    }

    /**
     * Holds three things: which neighbour states join the vein, which held items allow the
     * preview, and whether the harvest check applies.
     */
    private record Match(
            Predicate<BlockState> matches,
            Predicate<ItemStack> requiredTool,
            boolean toolMatters
    ) {
    }

    /**
     * Détermine ce qui correspond au bloc d'origine : minerai, bois, récoltes.
     */
    private static Match determineMatch(BlockState originState) {
        // Ore families are tested first, so an ore block never reaches the wood or crop branches.
        OreFamilies.Family oreFamily = OreFamilies.matching(originState);
        if (oreFamily != null) {
            return new Match(oreFamily::matches, VeinTargets::isPickaxe, true);
        }
        if (originState.is(BlockTags.LOGS) || originState.is(BlockTags.LEAVES)) {
            // When the client limits disable this category, null ends the preview instead of
            // trying later branches.
            if (!ClientVeinLimits.wood()) return null;
            Block originBlock = originState.getBlock();
            // Only the exact origin block matches, so a different log or leaf type ends the fill.
            return new Match(s -> s.is(originBlock), VeinTargets::isAxe, true);
        }
        if (isMatureCrop(originState)) {
            if (!ClientVeinLimits.crops()) return null;
            Block originBlock = originState.getBlock();
            // Neighbours must be the same block and also mature, so unripe plants are left out.
            return new Match(s -> s.getBlock() == originBlock && isMatureCrop(s), t -> true, false);
        }
        if (originState.is(Blocks.PUMPKIN) || originState.is(Blocks.MELON)
                || originState.is(FoodTags.STEM_FRUITS)) {
            if (!ClientVeinLimits.crops()) return null;
            Block originBlock = originState.getBlock();
            return new Match(s -> s.getBlock() == originBlock, t -> true, false);
        }
        return null;
    }

    private static boolean isMatureCrop(BlockState state) {
        return VeinTargets.isMatureCrop(state);
    }

    /** Délègue à {@link VeinFloodFill} ; {@code hasChunkAt} de LevelReader sert de filet côté client. */
    private static java.util.List<BlockPos> floodFill(
            net.minecraft.world.level.LevelReader level, BlockPos origin,
            Predicate<BlockState> matches, int maxSize) {
        // The client's hasChunkAt check is passed as the last argument of the fill.
        return VeinFloodFill.fill(level, origin, matches, maxSize, level::hasChunkAt);
    }
}
