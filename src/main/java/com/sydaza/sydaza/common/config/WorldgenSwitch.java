package com.sydaza.sydaza.common.config;

import com.sydaza.sydaza.common.SydazaConfig;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Interrupteurs de génération : l'option n'est appliquée qu'à la génération du monde
 * ({@link WorldGenRegion}) ; ailleurs, le placement est toujours permis.
 */
public final class WorldgenSwitch {

    private WorldgenSwitch() {}

    /** Variante pour un {@code FeaturePlaceContext}. */
    public static boolean allowed(FeaturePlaceContext<?> context, ModConfigSpec.BooleanValue option) {
        // Uses the context's level, so the rule is the same as in the overload below.
        return allowed(context.level(), option);
    }

    /** Vrai hors génération du monde, sinon la valeur de l'option. */
    public static boolean allowed(WorldGenLevel level, ModConfigSpec.BooleanValue option) {
        // Only WorldGenRegion is gated. Placement on a full level, such as a ServerLevel, ignores
        // the option.
        return !(level instanceof WorldGenRegion) || SydazaConfig.on(option);
    }
}
