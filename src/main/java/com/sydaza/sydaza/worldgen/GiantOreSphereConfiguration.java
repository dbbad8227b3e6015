/*
 * Data settings for GiantOreSphereFeature, decoded by CODEC. They set which blocks ore can
 * replace, the radius range, the id recorded in saved data, the ore block budget range, and
 * whether the sphere is diluted. Optional shell and filler target lists are only used by diluted
 * spheres.
 */
package com.sydaza.sydaza.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public record GiantOreSphereConfiguration(
        List<OreConfiguration.TargetBlockState> targetStates, int minRadius, int maxRadius,
        String oreId, int minBlocks, int maxBlocks, boolean dilute,
        List<OreConfiguration.TargetBlockState> shellTargets,
        List<OreConfiguration.TargetBlockState> fillerTargets,
        double fillerChance) implements FeatureConfiguration {
    /**
     * Radii must be 1 to 32 and block counts 1 to 100000; the block counts default to 1 and
     * 100000, dilute to false, the lists to empty and filler_chance to 0. Minimum and maximum are
     * not checked against each other here; the feature handles a minimum at or above the maximum.
     */
    public static final Codec<GiantOreSphereConfiguration> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            OreConfiguration.TargetBlockState.CODEC.listOf().fieldOf("targets").forGetter(GiantOreSphereConfiguration::targetStates),
            Codec.intRange(1, 32).fieldOf("min_radius").forGetter(GiantOreSphereConfiguration::minRadius),
            Codec.intRange(1, 32).fieldOf("max_radius").forGetter(GiantOreSphereConfiguration::maxRadius),
            Codec.STRING.fieldOf("ore_id").forGetter(GiantOreSphereConfiguration::oreId),
            Codec.intRange(1, 100000).optionalFieldOf("min_blocks", 1).forGetter(GiantOreSphereConfiguration::minBlocks),
            Codec.intRange(1, 100000).optionalFieldOf("max_blocks", 100000).forGetter(GiantOreSphereConfiguration::maxBlocks),
            Codec.BOOL.optionalFieldOf("dilute", false).forGetter(GiantOreSphereConfiguration::dilute),
            OreConfiguration.TargetBlockState.CODEC.listOf().optionalFieldOf("shell_targets", List.of())
                    .forGetter(GiantOreSphereConfiguration::shellTargets),
            OreConfiguration.TargetBlockState.CODEC.listOf().optionalFieldOf("filler_targets", List.of())
                    .forGetter(GiantOreSphereConfiguration::fillerTargets),
            Codec.doubleRange(0.0, 1.0).optionalFieldOf("filler_chance", 0.0)
                    .forGetter(GiantOreSphereConfiguration::fillerChance)
    ).apply(inst, GiantOreSphereConfiguration::new));
}
