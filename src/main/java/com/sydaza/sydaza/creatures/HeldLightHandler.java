/*
 * Keeps a vanilla light block at level 14 next to each server player holding a Lumière en pot in
 * either hand, checking once every four ticks, and removes it once the item is gone, the player
 * turns spectator or may no longer build. The UUID-to-position map is the only record of what this
 * code placed. clear drops the map entry first and then turns the stored spot to air only if it
 * still holds a light block. Logout, dimension change and server stop each go through the stored
 * position, so the light is removed rather than forgotten.
 */
package com.sydaza.sydaza.creatures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Maintient un bloc de lumière vanilla tant que le joueur porte une Lumière en pot, et
 * le retire dès qu'il la lâche ou la range. Seule la lumière posée ici est enlevée,
 * jamais un autre bloc.
 */
@EventBusSubscriber(modid = "sydaza")
public final class HeldLightHandler {

    /**
     * Light level given to the placed block; vanilla light levels run from 0 to 15.
     */
    private static final int LIGHT = 14;
    /**
     * Sends the change to clients and skips neighbour shape updates; placing and removing both use
     * these same flags.
     */
    private static final int LIGHT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Une lumière posée par joueur, pour la retrouver à coup sûr au moment de la retirer. */
    private static final Map<UUID, GlobalPos> LIGHTS = new HashMap<>();

    private HeldLightHandler() {
    }

    /**
     * Runs after each player tick. Client-side players are skipped, and the modulo on tickCount
     * limits the work to one tick in four, so the light can trail a moving player by up to three
     * ticks.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.tickCount % 4 != 0) {
            return;
        }
        // Spectators and players who may not build lose their light in the else branch, the same
        // as putting the item away.
        if (isHolding(player) && !player.isSpectator() && player.mayBuild()) {
            ServerLevel level = player.serverLevel();
            // Read before any clear, so isFree can accept our own light already standing on a
            // candidate.
            GlobalPos previous = LIGHTS.get(player.getUUID());

            // Hauteur des yeux d'abord, le pied en repli.
            BlockPos pos = null;
            // The feet block is tried only when the eye block fails either check.
            for (BlockPos candidate : new BlockPos[] {
                    BlockPos.containing(player.getEyePosition()),
                    player.blockPosition()}) {
                // mayInteract applies the level's interaction limits for this player; isFree
                // refuses any non-air block other than our previous light.
                if (level.mayInteract(player, candidate) && isFree(level, candidate, previous)) {
                    pos = candidate;
                    break;
                }
            }
            // Neither spot fits, e.g. a swimming player with water in both blocks: the old light
            // is removed and none is placed this round.
            if (pos == null) {
                clear(player);
                return;
            }

            GlobalPos current = GlobalPos.of(level.dimension(), pos);
            // Same dimension and block as last time: the stored light is left as it is and no
            // block update is sent.
            if (current.equals(previous)) {
                return;
            }
            // The old light goes before the new one is placed, so each player has at most one
            // light from this code at a time; clear drops the entry, which put then refills.
            clear(player);
            BlockState light = Blocks.LIGHT.defaultBlockState()
                    .setValue(LightBlock.LEVEL, LIGHT);
            level.setBlock(pos, light, LIGHT_FLAGS);
            LIGHTS.put(player.getUUID(), current);
        } else {
            clear(player);
        }
    }

    /**
     * Either hand counts; the stack's count and other data are ignored.
     */
    private static boolean isHolding(Player player) {
        return player.getMainHandItem().is(CreatureItems.LUMIERE_EN_POT.get())
                || player.getOffhandItem().is(CreatureItems.LUMIERE_EN_POT.get());
    }

    /** La lumière ne s'impose qu'à de l'air, ou à notre propre lumière d'un tick précédent. */
    private static boolean isFree(ServerLevel level, BlockPos pos, GlobalPos previous) {
        if (level.getBlockState(pos).isAir()) {
            return true;
        }
        // Our previous light is accepted only in this level, at this exact position, and only
        // while it is still a light block.
        return previous != null
                && previous.dimension() == level.dimension()
                && previous.pos().equals(pos)
                && level.getBlockState(pos).is(Blocks.LIGHT);
    }

    private static void clear(ServerPlayer player) {
        // The entry is removed whatever follows, so a missing level or a replaced block still
        // leaves the map clean.
        GlobalPos previous = LIGHTS.remove(player.getUUID());
        if (previous == null) {
            return;
        }
        // Looked up from the stored dimension, not the player's current level, since the light may
        // sit in another dimension.
        ServerLevel level = player.server.getLevel(previous.dimension());
        if (level == null) {
            return;
        }
        // On ne retire qu'un bloc de lumière, jamais ce qui l'aurait remplacé.
        if (level.getBlockState(previous.pos()).is(Blocks.LIGHT)) {
            level.setBlock(previous.pos(), Blocks.AIR.defaultBlockState(), LIGHT_FLAGS);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    /**
     * The light left in the old dimension is removed through its stored dimension key.
     */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        var server = event.getServer();
        // Removes every stored light in one pass, without going through players, then empties the
        // static map so no stale positions carry over to a later server in the same process.
        for (GlobalPos pos : LIGHTS.values()) {
            ServerLevel level = server.getLevel(pos.dimension());
            if (level != null && level.getBlockState(pos.pos()).is(Blocks.LIGHT)) {
                level.setBlock(pos.pos(), Blocks.AIR.defaultBlockState(), LIGHT_FLAGS);
            }
        }
        LIGHTS.clear();
    }
}
