package com.sydaza.sydaza.entity;

import java.util.ArrayList;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Proximity boss bars: living players within range of the boss see the bar,
 * everyone else doesn't.
 */
public final class ProximityBossBar {
    private ProximityBossBar() {}

    public static final double RANGE = 10.0;
    /** A wider range callers can pass instead of {@link #RANGE}. */
    public static final double BOSS_RANGE = 48.0;

    /** Sync one tick: progress from health, membership from distance. */
    public static void update(ServerBossEvent bar, LivingEntity boss) {
        update(bar, boss, RANGE);
    }

    public static void update(ServerBossEvent bar, LivingEntity boss, double range) {
        if (!(boss.level() instanceof ServerLevel level)) return;
        // Progress runs from 0 to 1. For example, 30 of 60 health gives 0.5.
        bar.setProgress(boss.getHealth() / boss.getMaxHealth());
        // Compared squared. With a range of 10, players up to a squared distance of 100 count.
        var near = level.getPlayers(p -> p.isAlive() && p.distanceToSqr(boss) <= range * range);
        // Iterates over a copy, since removePlayer changes the set being read.
        for (var player : new ArrayList<>(bar.getPlayers())) {
            if (!near.contains(player)) bar.removePlayer(player);
        }
        for (var player : near) bar.addPlayer(player);
    }

    public static void clear(ServerBossEvent bar) {
        bar.removeAllPlayers();
    }
}
