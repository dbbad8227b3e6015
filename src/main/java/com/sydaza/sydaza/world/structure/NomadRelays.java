/*
 * Spawns one or two nomad merchants at each nomad relay when a server player's periodic tick finds
 * it within 48 blocks. It calls NomadMerchants.create with the relay as the camp, so the merchants
 * are leashed there. Unlike the camps' fixed offsets, stand spots are searched: spots scans SPOTS
 * in order and checks each candidate with standable.
 */
package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.entity.NomadEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Populates the nomad relays: when a player comes near one, one or two merchants are spawned
 * there, mostly the common trader, sometimes the rare one.
 */
@EventBusSubscriber(modid = "sydaza")
public final class NomadRelays {

    private static final double REACH = 48D;
    /**
     * Out of 100: nextInt(100) < 40 makes a merchant rare for 40 of the 100 values.
     */
    private static final int RARE_CHANCE = 40;

    /** Candidate standing offsets around the relay centre, in order of preference. */
    private static final int[][] SPOTS = {
        {0, 0}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {0, 2}, {2, 0}, {-2, 0}, {0, -2},
        {2, 2}, {-2, -2}
    };

    private NomadRelays() {}

    @SubscribeEvent
    public static void populate(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 100 != 0
            || player.isSpectator()) return;
        ServerLevel level = player.serverLevel();
        WorldStructures structures = WorldStructures.get(level);
        for (WorldStructures.Entry entry : structures.within(level, player.blockPosition(), REACH)) {
            if (!entry.kind().equals("relais_de_nomades")
                || !level.isLoaded(entry.pos())) continue;
            // As at the camps, a relay is marked only after the load check, so an unloaded relay
            // is retried on a later tick.
            if (!structures.markPopulated(level.dimension(), entry.pos())) continue;
            BlockPos relay = entry.pos();
            RandomSource random = level.random;
            List<BlockPos> spots = spots(level, relay);
            int count = 1 + random.nextInt(2); // one or two
            for (int i = 0; i < count; i++) {
                // Same odds as at the camps: usually common, sometimes rare.
                String kind = random.nextInt(100) < RARE_CHANCE ? NomadMerchants.RARE : NomadMerchants.CAMP;
                // With no spot found, both merchants stand on the relay position itself. With one
                // spot, Math.min sends the second merchant to that same spot.
                BlockPos pos = spots.isEmpty() ? relay : spots.get(Math.min(i, spots.size() - 1));
                NomadEntity nomad = NomadMerchants.create(level, random, pos, kind, relay);
                if (nomad != null) level.addFreshEntity(nomad);
            }
        }
    }

    /** Up to two standable spots around the relay. */
    private static List<BlockPos> spots(ServerLevel level, BlockPos relay) {
        List<BlockPos> found = new ArrayList<>();
        for (int[] spot : SPOTS) {
            // Each offset is tried at the relay's height, then one block lower, and the first
            // standable one is taken. For a relay at (0, 64, 0) the order starts (0, 64, 0), (0,
            // 63, 0), (1, 64, 1), (1, 63, 1), and the scan stops after two finds.
            for (int dy = 0; dy >= -1 && found.size() < 2; dy--) {
                BlockPos pos = relay.offset(spot[0], dy, spot[1]);
                if (standable(level, pos)) {
                    found.add(pos);
                    break;
                }
            }
            if (found.size() >= 2) break;
        }
        return found;
    }

    /**
     * A spot needs fluid-free feet space that does not block motion, a head block that does not
     * block motion, and a solid, fluid-free block beneath.
     */
    private static boolean standable(ServerLevel level, BlockPos pos) {
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState below = level.getBlockState(pos.below());
        return !feet.blocksMotion() && feet.getFluidState().isEmpty()
            && !head.blocksMotion() && below.blocksMotion() && below.getFluidState().isEmpty();
    }
}
