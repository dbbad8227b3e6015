package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.decor.ItemHolderBlockEntity;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A colony's morale: one number (0-100).
 *
 * Each update re-derives a target from a small set of factors, each a {@code +/-} contribution,
 * and moves morale one point toward it. Low morale bites:
 *   - below {@link #STRIKE_BELOW} (20): the colony is on strike;
 *   - below 45: work passes become unreliable (see {@link #workChance});
 *   - below 40: births slow (see {@link #scaleGrowth}).
 *
 * The state lives in {@link ColonyDevState} and these read and write it. The decor scan is
 * expensive, so it runs on its own schedule and is cached on the colony.
 */
public final class ColonyMorale {

    private ColonyMorale() {}

    public static final int DEFAULT = 60;
    public static final int MIN = 0;
    public static final int MAX = 100;
    public static final int STRIKE_BELOW = 20;
    public static final int HAPPY_AT = 70;
    private static final int BASE = 55;

    // factor slots
    public static final int FOOD = 0, LIGHT = 1, DECOR = 2, MUSIC = 3,
            LOSSES = 4, HOUSING = 5, PRIDE = 6, FACTORS = 7;

    private static final long DECOR_SCAN_INTERVAL = 6000L;
    private static final long SHOW_LASTS = 24000L;

    private static final int TROPHY_WEIGHT = 4;
    private static final int DECOR_CAP = 15;
    private static final int TROPHY_CAP = 6;

    public static int get(ColonySavedData.Colony c) {
        return c.dev.morale;
    }

    public static void add(ColonySavedData.Colony c, int delta) {
        c.dev.morale = Mth.clamp(c.dev.morale + delta, MIN, MAX);
    }

    /**
     * Marks the saved data dirty so the change persists. The two-argument overload does not.
     */
    public static void add(ServerLevel level, ColonySavedData.Colony c, int delta) {
        add(c, delta);
        ColonySavedData.get(level).setDirty();
    }

    public static boolean isOnStrike(ColonySavedData.Colony c) {
        return c.dev.morale < STRIKE_BELOW;
    }

    // -------------------------------------------------------------------------------- mood

    public static String moodKey(int morale) {
        if (morale < 20) return "morale.sydaza.strike";
        if (morale < 40) return "morale.sydaza.gloomy";
        if (morale < HAPPY_AT) return "morale.sydaza.calm";
        if (morale < 85) return "morale.sydaza.content";
        return "morale.sydaza.joyful";
    }

    // -------------------------------------------------------------------------------- teeth

    /** Birth pace by mood. Zero on strike. */
    public static double growthMultiplier(ColonySavedData.Colony c) {
        int m = c.dev.morale;
        if (m < 20) return 0.0;
        if (m < 40) return 0.6;
        if (m < HAPPY_AT) return 1.0;
        if (m < 85) return 1.25;
        return 1.5;
    }

    /** {@code amount} stretched by the colony's mood, with the fraction carried so small colonies still grow. */
    public static int scaleGrowth(ColonySavedData.Colony c, int amount) {
        // Zero or negative amounts pass through untouched and leave the carry as it was.
        if (amount <= 0) return amount;
        double wanted = amount * growthMultiplier(c) + c.dev.growthCarry;
        int out = (int) Math.floor(wanted);
        // The floored remainder is always below 1, so the carry stays in [0, 1). With amount 1 at
        // 0.6: the first call gives 0 and carries 0.6, the next gives floor(1.2) = 1 and carries
        // 0.2. On strike the multiplier is 0, so the carry is returned unchanged and never yields
        // a birth.
        c.dev.growthCarry = Math.min(1.0, wanted - out);
        return out;
    }

    /**
     * Chance that a given workspan is actually worked. Full from 45, half at 20 rising linearly in
     * between, a quarter below 20.
     */
    public static double workChance(ColonySavedData.Colony c) {
        int m = c.dev.morale;
        if (m >= 45) return 1.0;
        if (m < 20) return 0.25;
        // The chance is linear between 20 and 45: morale 30 gives 0.5 + 0.5 * 10 / 25 = 0.7. Below
        // 20 it drops sharply to 0.25.
        return 0.5 + 0.5 * (m - 20) / 25.0;
    }

    /** Rolls against the nearest colony of the NPC's faction; wild folk and those without a colony always work. */
    public static boolean works(MycilianEntity npc) {
        if (!(npc.level() instanceof ServerLevel level)) return true;
        if (npc.isWild()) return true;
        ColonySavedData.Colony c = colonyOf(level, npc);
        if (c == null) return true;
        return npc.getRandom().nextDouble() < workChance(c);
    }

    @Nullable
    public static ColonySavedData.Colony colonyOf(ServerLevel level, MycilianEntity npc) {
        BlockPos home = npc.getHome() != null ? npc.getHome() : npc.blockPosition();
        return ColonySavedData.get(level).nearest(level, home, 48, npc.getFaction());
    }

    public static boolean strikes(ColonistRole role) {
        return role != ColonistRole.GUARD && role != ColonistRole.MAGE && role != ColonistRole.ELDER;
    }

    // -------------------------------------------------------------------------------- update

    /** Recompute the target and drift one point toward it. */
    public static void update(ServerLevel level, ColonySavedData.Colony c) {
        ColonyDevState d = c.dev;
        d.factors[FOOD] = foodScore(ColonyStorage.foods(level, c).size());
        d.factors[LIGHT] = lightScore(level, c);
        d.factors[DECOR] = decorScore(level, c);
        // Music counts only once 4 are built or the colony is founded, and only within SHOW_LASTS
        // ticks of the last show.
        d.factors[MUSIC] = c.built >= 4 || d.founded
                ? (level.getGameTime() - d.lastShow <= SHOW_LASTS ? 8 : 0) : 0;
        // Each pending entry costs 3, capped at -12 from four entries on.
        d.factors[LOSSES] = -Math.min(12, 3 * c.pending.size());
        d.factors[HOUSING] = d.founded ? ColonyFounding.housingScore(level, c) : 0;
        d.factors[PRIDE] = c.level >= 5 ? 5 : 0;

        int target = BASE;
        for (int f : d.factors) target += f;
        d.target = Mth.clamp(target, 0, 100);

        // Morale moves one point per update, so falling from 60 to the strike line takes 41
        // updates. Since the target is clamped, morale that starts within 0-100 stays there.
        if (d.morale < d.target) d.morale++;
        else if (d.morale > d.target) d.morale--;
    }

    // -------------------------------------------------------------------------------- factors

    private static int foodScore(int kinds) {
        if (kinds == 0) return -15;
        if (kinds == 1) return -6;
        if (kinds <= 3) return 0;
        if (kinds <= 5) return 6;
        if (kinds <= 8) return 10;
        return 14;
    }

    /** Light factor from the mean block-light; no verdict (0) when nothing could be sampled. */
    private static int lightScore(ServerLevel level, ColonySavedData.Colony c) {
        double avg = averageLight(level, c);
        if (avg < 0) return 0;
        if (avg >= 11) return 6;
        if (avg >= 8) return 3;
        if (avg >= 5) return 0;
        return -8;
    }

    /** Mean block-light over sampled floor spots inside the colony; -1 if none could be sampled. */
    public static double averageLight(ServerLevel level, ColonySavedData.Colony c) {
        // The radius is never below 6, and founded colonies always sample within 9.
        int radius = Math.max(6, domeRadius(c) - 3);
        if (c.dev.founded) radius = 9;
        int sum = 0, n = 0;
        // Up to 40 random columns are tried, stopping once 16 spots are found. The distance is
        // drawn uniformly, so samples cluster toward the centre.
        for (int i = 0; i < 40 && n < 16; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double r = level.random.nextDouble() * radius;
            int x = c.center.getX() + (int) Math.round(Math.cos(a) * r);
            int z = c.center.getZ() + (int) Math.round(Math.sin(a) * r);
            // Heights nearest the centre are tried first, and the first air block over a solid one
            // becomes the sample.
            for (int y : new int[]{0, 1, -1, 2, -2, 3}) {
                BlockPos p = new BlockPos(x, c.center.getY() + y, z);
                // An unloaded spot abandons the column but still uses one of the 40 tries.
                if (!level.isLoaded(p)) break;
                if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolid()) {
                    sum += level.getBrightness(LightLayer.BLOCK, p);
                    n++;
                    break;
                }
            }
        }
        return n == 0 ? -1 : (double) sum / n;
    }

    private static int decorScore(ServerLevel level, ColonySavedData.Colony c) {
        ColonyDevState d = c.dev;
        long now = level.getGameTime();
        // A negative count means never scanned and forces a scan. If any chunk across the square
        // is unloaded, the old count and scan time are kept, so the next update tries again.
        if (d.decorCount < 0 || now - d.decorScanAt >= DECOR_SCAN_INTERVAL) {
            int r = Math.min(26, domeRadius(c) + 4);
            BlockPos c0 = c.center;
            if (level.hasChunksAt(c0.offset(-r, 0, -r), c0.offset(r, 0, r))) {
                final int[] count = new int[2];
                SectionScan.forEach(level, c0.offset(-r, -3, -r), c0.offset(r, 12, r),
                        s -> s.is(DevTags.COLONY_DECORATION), (p, s) -> {
                            count[0]++;
                            BlockEntity be = level.getBlockEntity(p);
                            if (be instanceof ItemHolderBlockEntity h) {
                                for (int i = 0; i < h.size(); i++) {
                                    if (h.getItem(i).is(DevTags.COLONY_DECORATION_ITEMS)) count[1]++;
                                }
                            }
                        });
                // Decoration blocks count up to 30 and each decoration item 4, up to 12. For
                // example, 20 blocks and 2 items give 20 + 8 = 28.
                d.decorCount = Math.min(DECOR_CAP * 2, count[0]) + Math.min(12, count[1] * TROPHY_WEIGHT);
                d.decorScanAt = now;
            }
        }
        // The score is half the count, capped at 21, so the 28 above scores 14. The floor at 0
        // keeps a never-scanned colony neutral.
        return Math.max(0, Math.min(15 + TROPHY_CAP, d.decorCount / 2));
    }

    /** The radius of a colony's area. */
    public static int domeRadius(ColonySavedData.Colony c) {
        if (c.dev.founded) return 16;
        if (c.built >= 2) return 21;
        return "hamlet".equals(c.variant) ? 11 : 14;
    }
}
