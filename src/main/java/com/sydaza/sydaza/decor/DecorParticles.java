/*
 * Registers three client particle types (firefly glow, glowing spore, ember spark) through the
 * shared particle register, each holding a SimpleParticleType with no options. The static
 * initializers queue these entries when the class loads.
 */
package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.common.ModRegistries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Particules du mobilier decoratif.
 */
public final class DecorParticles {

    /** Lueur de luciole. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FIREFLY_GLOW =
            ModRegistries.PARTICLES.register("lueur_de_luciole",
                    () -> new SimpleParticleType(false));

    /** Spore luminescente. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPORE_GLOW =
            ModRegistries.PARTICLES.register("spore_luminescente",
                    () -> new SimpleParticleType(false));

    /** Etincelle de braise. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER_SPARK =
            ModRegistries.PARTICLES.register("etincelle_de_braise",
                    () -> new SimpleParticleType(false));

    private DecorParticles() {}

    /**
     * The empty body is intentional: calling it loads the class, so the static register() calls
     * run before the particle register is bound (ModFurniture.init calls it last).
     */
    public static void init() {}
}
