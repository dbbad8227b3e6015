package com.sydaza.sydaza.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * Config de la sphère de minerais : rayon aléatoire dans {@code [minRadius, maxRadius]},
 * {@code ores} = pool pondéré de minerais (chaque bloc en tire un selon les poids),
 * {@code core_fill_chance} (0..1) = densité de remplissage au centre, qui retombe
 * près du bord ; {@code lava_chance} = part des blocs remplacés par de la lave.
 */
public record RichCavernConfiguration(List<WeightedOre> ores, int minRadius, int maxRadius,
                                      double coreFillChance, double lavaChance,
                                      String discoveryId, String guardKind)
        implements FeatureConfiguration {

    /**
     * Entrée du pool : cibles de remplacement, tirée selon {@code weight}.
     */
    public record WeightedOre(List<OreConfiguration.TargetBlockState> targetStates, int weight) {
        /**
         * The weight range is 1..1000, so every entry adds at least 1 to the pool's total.
         */
        public static final Codec<WeightedOre> CODEC = RecordCodecBuilder.create(i -> i.group(
                OreConfiguration.TargetBlockState.CODEC.listOf().fieldOf("targets").forGetter(WeightedOre::targetStates),
                Codec.intRange(1, 1000).fieldOf("weight").forGetter(WeightedOre::weight)
        ).apply(i, WeightedOre::new));
    }

    /**
     * The codec caps both radii to 1..32 but does not reject min_radius above max_radius; the
     * feature then uses min_radius. The ores list must not be empty, because its total weight
     * bounds the draw. An empty guard_kind is passed to the claim as null. A lava_chance of 0
     * means no lava roll is drawn.
     */
    public static final Codec<RichCavernConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            WeightedOre.CODEC.listOf().fieldOf("ores").forGetter(RichCavernConfiguration::ores),
            Codec.intRange(1, 32).fieldOf("min_radius").forGetter(RichCavernConfiguration::minRadius),
            Codec.intRange(1, 32).fieldOf("max_radius").forGetter(RichCavernConfiguration::maxRadius),
            Codec.doubleRange(0.0, 1.0).fieldOf("core_fill_chance").forGetter(RichCavernConfiguration::coreFillChance),
            Codec.doubleRange(0.0, 1.0).optionalFieldOf("lava_chance", 0.0).forGetter(RichCavernConfiguration::lavaChance),
            // Clé sous laquelle la sphère est enregistrée une fois placée.
            Codec.STRING.optionalFieldOf("discovery_id", "rich_cavern").forGetter(RichCavernConfiguration::discoveryId),
            Codec.STRING.optionalFieldOf("guard_kind", "cavern").forGetter(RichCavernConfiguration::guardKind)
    ).apply(instance, RichCavernConfiguration::new));
}
