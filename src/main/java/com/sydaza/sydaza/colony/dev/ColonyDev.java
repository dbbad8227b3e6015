package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonyHeartBlock;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.common.ModBlocks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Development systems run for each loaded colony: a check every second and a slow tick every
 * 200 ticks.
 *
 * <p>Each colony is updated on its own, so that an error in one does not stop the others.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class ColonyDev {

    /** Distance within which a player must be for missing annexes to be built. */
    private static final double BUILD_PLAYER_RANGE = 80.0;

    private ColonyDev() {
    }

    /**
     * Post-tick: every second, the raid watch of each loaded colony; every 200 ticks, its slow tick.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long time = level.getGameTime();
        // time % 200 == 107 implies time % 20 == 7, so every slow tick coincides with a one-second
        // check. Both then run on the same tick, the raid watch first.
        boolean second = time % 20 == 7L;
        boolean slow = time % 200L == 107L;
        if (!second && !slow) {
            return;
        }
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            // only colonies whose center is loaded
            if (!level.isLoaded(colony.center)) {
                continue;
            }
            // an error in one colony must not stop the others
            try {
                if (second) {
                    ColonyRepairs.observeRaid(level, data, colony);
                }
                if (slow) {
                    slowTick(level, data, colony);
                }
            } catch (RuntimeException e) {
                Sydaza.LOGGER.error("[ColonyDev] error while updating the colony at {}",
                        colony.center, e);
            }
        }
    }

    /**
     * Slow tick of a colony: founding ({@link ColonyFounding#tick}), morale, annex catch-up, heart
     * state, archer towers ({@link ArcherTowers#tick}), scout warnings and repair pruning.
     */
    private static void slowTick(ServerLevel level, ColonySavedData data,
                                 ColonySavedData.Colony colony) {
        ColonyFounding.tick(level, data, colony);
        ColonyMorale.update(level, colony);
        catchUp(level, data, colony);
        heart(level, data, colony);
        ArcherTowers.tick(level, data, colony);
        ScoutService.warn(level, colony);
        ColonyRepairs.prune(level, data, colony);
        // Marked dirty on every slow tick, whatever the steps changed.
        data.setDirty();
    }

    /**
     * Builds the annexes due at the colony's rank that are not built yet, when a player is within
     * {@link #BUILD_PLAYER_RANGE} of the center, and adds residents for each newly built annex.
     */
    private static void catchUp(ServerLevel level, ColonySavedData data,
                                ColonySavedData.Colony colony) {
        // Catch-up is skipped for colonies still founding and for those below rank 2.
        if (colony.dev.founded || colony.built < 2) {
            return;
        }
        boolean due = false;
        for (CapitalBuilder.Annex annex : CapitalBuilder.Annex.values()) {
            // An annex is due once its stage is at most the colony's built rank.
            if (annex.stage <= colony.built && !CapitalBuilder.isBuilt(colony, annex)) {
                due = true;
                break;
            }
        }
        // Players are searched only when at least one annex is due.
        if (!due || level.getNearestPlayer(colony.center.getX(), colony.center.getY(),
                colony.center.getZ(), BUILD_PLAYER_RANGE, false) == null) {
            return;
        }
        FactionStyle style = FactionStyle.of(colony.faction);
        // annexes built before, so that residents are added only for the new ones
        int before = colony.dev.annexes;
        CapitalBuilder.buildAnnexes(level, colony, style, colony.built);
        for (CapitalBuilder.Annex annex : CapitalBuilder.Annex.values()) {
            // One bit per Annex constant by ordinal, so ordinal 2 uses bit 4. The order of the
            // constants fixes each bit.
            int bit = 1 << annex.ordinal();
            // Residents are added only for bits that went from 0 to 1 during this call.
            if ((before & bit) == 0 && (colony.dev.annexes & bit) != 0) {
                ColonyBuilder.ensureResidents(level, colony, style, annex.role, colony.built, level.random);
            }
        }
        data.setDirty(); // the caller saves too
    }

    /**
     * Keeps the heart block's state in line with the colony, and announces to nearby players when the
     * colony becomes a capital.
     */
    private static void heart(ServerLevel level, ColonySavedData data,
                              ColonySavedData.Colony colony) {
        if (colony.heart == null || !level.isLoaded(colony.heart)) {
            return;
        }
        BlockState state = level.getBlockState(colony.heart);
        if (!(state.getBlock() instanceof ColonyHeartBlock heart)) {
            return;
        }
        BlockState wanted = heart.stateFor(colony);
        // BlockState instances are shared per state, so == compares every property.
        if (state == wanted) {
            return;
        }
        // Taken from the old state before it is replaced. Only a false-to-true change of CAPITAL
        // is announced.
        boolean becameCapital = wanted.getValue(ColonyHeartBlock.CAPITAL)
                && !state.getValue(ColonyHeartBlock.CAPITAL);
        level.setBlock(colony.heart, wanted, Block.UPDATE_ALL);
        if (becameCapital) {
            // players within 100 blocks of the center
            for (ServerPlayer player : level.players()) {
                // Squared distance, so 100 blocks compares against 10000.
                if (player.distanceToSqr(colony.center.getX(), colony.center.getY(),
                        colony.center.getZ()) <= 100.0 * 100.0) {
                    player.displayClientMessage(Component.translatable(
                            "message.sydaza.capital",
                            Component.translatable(colony.faction.translationKey())), false);
                    ModAdvancements.grant(player, "capitale_souterraine");
                }
            }
        }
    }

    /** {@code true} if {@code state} is a colony heart block. */
    public static boolean isHeart(BlockState state) {
        return state.is(ModBlocks.COLONY_HEART.get());
    }
}
