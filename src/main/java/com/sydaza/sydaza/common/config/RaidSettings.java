package com.sydaza.sydaza.common.config;

import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.common.SydazaConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Lecture des interrupteurs de raids et du dimensionnement des vagues depuis
 * {@link SydazaConfig}.
 */
public final class RaidSettings {

    /** Plafond d'une vague redimensionnée par {@code raid_wave_size_multiplier}. */
    private static final int MAX_PER_WAVE = 60;

    private RaidSettings() {}

    /** Le type de raid est-il autorisé par la config ? Lu à chaque vague. */
    public static boolean allowed(ColonyRaid.Kind kind) {
        var cfg = SydazaConfig.INSTANCE;
        // The switch has no default, so a new Kind will not compile until it is mapped here.
        return switch (kind) {
            case UNDEAD -> SydazaConfig.on(cfg.raidUndead);
            case BEASTS -> SydazaConfig.on(cfg.raidBeasts);
            case ILLAGERS -> SydazaConfig.on(cfg.raidIllagers);
            // Both enemy-people kinds share one switch.
            case IGNEEN_ARMY, MYCILIAN_WARBAND -> SydazaConfig.on(cfg.enemyPeopleRaidsEnabled);
            case DEEP_WORM -> SydazaConfig.on(cfg.raidDeepWorm);
            case METEORS -> SydazaConfig.on(cfg.raidMeteors);
            case CAVE_SPIDERS -> SydazaConfig.on(cfg.raidCaveSpiders);
            case MUTINY -> SydazaConfig.on(cfg.raidMutiny);
        };
    }

    /**
     * Type de substitution quand le tirage tombe sur un raid coupé, choisi au hasard parmi
     * les types autorisés. Sans autorisation, aucune substitution : la colonie reste en paix.
     */
    @Nullable
    public static ColonyRaid.Kind fallback(RandomSource random, ColonySavedData.Colony colony) {
        List<ColonyRaid.Kind> options = new ArrayList<>();
        // The base pool has no progress requirement.
        for (ColonyRaid.Kind k : List.of(ColonyRaid.Kind.UNDEAD, ColonyRaid.Kind.BEASTS,
                ColonyRaid.Kind.CAVE_SPIDERS)) {
            if (allowed(k)) options.add(k);
        }
        // Illagers need at least one raid won.
        if (colony.raidsWon > 0 && allowed(ColonyRaid.Kind.ILLAGERS)) {
            options.add(ColonyRaid.Kind.ILLAGERS);
        }
        // Meteors are added only when the pool is still empty and at least one raid has been won.
        if (options.isEmpty() && colony.raidsWon >= 1 && allowed(ColonyRaid.Kind.METEORS)) {
            options.add(ColonyRaid.Kind.METEORS);
        }
        // The deep worm is the last resort: colony level 3 or more and at least 2 raids won.
        if (options.isEmpty() && colony.level >= 3 && colony.raidsWon >= 2
                && allowed(ColonyRaid.Kind.DEEP_WORM)) {
            options.add(ColonyRaid.Kind.DEEP_WORM);
        }
        if (options.isEmpty()) return null;
        return options.get(random.nextInt(options.size()));
    }

    /** Taille de vague dimensionnée par {@code raid_wave_size_multiplier}, bornée dans [1, {@value #MAX_PER_WAVE}]. */
    public static int scaleWave(int perWave) {
        double mult = SydazaConfig.get(SydazaConfig.INSTANCE.raidWaveSizeMultiplier);
        if (Math.abs(mult - 1.0) < 1.0E-4) return perWave;
        // For example, 12 × 1.5 gives 18 and 5 × 0.5 = 2.5 rounds to 3. 50 × 2 is capped at 60,
        // and any positive result below 1 becomes 1.
        return Math.max(1, Math.min(MAX_PER_WAVE, (int) Math.round(perWave * mult)));
    }
}
