package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.SydazaConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drives world events: rolls for new ones once a minute and steps the active
 * ones. Each event enforces its own cooldown and safety rules; config gates are
 * checked once per roll, here.
 */
@EventBusSubscriber(modid = "sydaza")
public final class WorldEventScheduler {

    private WorldEventScheduler() {}

    /** Ticks between event rolls. */
    private static final int ROLL_INTERVAL = 20 * 60;

    /** Ticks between eruption steps; the bloom steps every second one. */
    private static final int STEP_INTERVAL = 20;

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The tremor list is static, so it is cleared at both start and stop to keep one server's
        // tremors out of the next.
        UndergroundTremor.reset();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        UndergroundTremor.reset();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Everything runs against the overworld, so tick drops any tremor whose player is in
        // another dimension.
        ServerLevel level = event.getServer().overworld();
        if (level == null) return;
        UndergroundTremor.tick(level);
        // Eruptions and the bloom step on a slower schedule than every tick.
        long now = level.getGameTime();
        // Eruptions step every 20 ticks and the bloom every 40.
        if (now % STEP_INTERVAL == 0) {
            WorldEventData data = WorldEventData.get(level);
            Eruption.tick(level, data);
            // With the bloom disabled, an active bloom is ended instead of stepped.
            if (now % (STEP_INTERVAL * 2) == 0) {
                // The bloom is stepped when the event is enabled or the bloom is inactive. It is
                // ended only when active with the event disabled.
                if (ModWorldEvents.sporeBloom(level) || !data.bloomActive) {
                    SporeBloom.tick(level, data);
                } else {
                    SporeBloom.end(level, data);
                }
            }
        }
        // Rolls happen every 1200 ticks (one minute) and only with players present; the steps
        // above run regardless.
        if (now % ROLL_INTERVAL != 0 || level.players().isEmpty()) return;
        roll(level);
    }

    private static void roll(ServerLevel level) {
        WorldEventData data = WorldEventData.get(level);
        long today = Quests.today(level);

        // Shuffle so every player gets an equal chance at the front of the line;
        // each event fires for at most one player per roll.
        List<ServerPlayer> players = new ArrayList<>(level.players());
        // The shuffle is seeded from the level random, so it draws from that stream.
        Collections.shuffle(players, new Random(level.random.nextLong()));

        if (ModWorldEvents.tremors(level)) {
            for (ServerPlayer p : players) {
                // Because of short-circuit order, the chance roll is spent only on eligible
                // players who are off cooldown. The loop stops after the first tremor.
                if (UndergroundTremor.eligible(p) && UndergroundTremor.offCooldown(p)
                        && SydazaConfig.roll(level.random, UndergroundTremor.CHANCE,
                                SydazaConfig.get(SydazaConfig.INSTANCE.tremorsFrequency))) {
                    UndergroundTremor.trigger(level, p);
                    break;
                }
            }
        }

        // Only one eruption runs at a time.
        if (ModWorldEvents.eruptions(level) && level.getDifficulty() != Difficulty.PEACEFUL
                && data.eruptions.isEmpty()) {
            for (ServerPlayer p : players) {
                // Here the chance roll comes before eligibility, and a failed trigger moves on to
                // the next player instead of ending the loop.
                if (Eruption.offCooldown(p) && SydazaConfig.roll(level.random,
                        45, SydazaConfig.get(SydazaConfig.INSTANCE.eruptionsFrequency))
                        && Eruption.eligible(level, p) && Eruption.trigger(level, data, p)) {
                    break;
                }
            }
        }

        if (ModWorldEvents.sporeBloom(level)) SporeBloom.maybeStart(level, data, today);
        if (ModWorldEvents.legendaryMerchant(level)) LegendaryMerchant.maybeArrive(level, data, today);
    }

}
