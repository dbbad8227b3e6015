/*
 * Fills a sphere with dense ore and, at times, lava. It first picks a radius and claims the space
 * through StructureGuard. It then scans only the part of the sphere that lies in the generating
 * chunk and its direct neighbours. Each natural-terrain cell is filled with a probability that
 * stays full up to 60% of the radius and drops to zero at the edge. A filled cell becomes lava, or
 * takes the first matching target of an ore drawn by weight from the pool. If any block changed,
 * the centre is recorded in GiantOreSphereSavedData under the config's discovery id.
 */
package com.sydaza.sydaza.worldgen;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * Gisement géant : remplit une sphère de minerais denses, chaque bloc tirant un
 * minerai dans le pool pondéré de la config, avec parfois de la lave. La sphère
 * placée est enregistrée dans {@link GiantOreSphereSavedData}.
 */
public class RichCavernFeature extends Feature<RichCavernConfiguration> {

    public RichCavernFeature(Codec<RichCavernConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RichCavernConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos center = ctx.origin();
        RichCavernConfiguration config = ctx.config();

        // Example: min 4 and max 7 give 4 + nextInt(4), so 4..7; if min is at or above max, min is
        // used as is.
        int radius = config.minRadius() >= config.maxRadius()
                ? config.minRadius()
                : config.minRadius() + random.nextInt(config.maxRadius() - config.minRadius() + 1);

        // An empty guard kind is passed as null; a refused claim places nothing.
        if (!StructureGuard.tryClaimSphere(level, center, radius,
                config.guardKind().isEmpty() ? null : config.guardKind())) {
            return false;
        }

        // Total des poids du pool, commun à toute la sphère.
        int totalWeight = config.ores().stream()
                .mapToInt(RichCavernConfiguration.WeightedOre::weight)
                .sum();

        // Decides both the return value and whether the sphere is recorded.
        boolean placedAny = false;
        // Borne la boucle au chunk en cours de génération et à ses voisins directs.
        net.minecraft.world.level.ChunkPos genChunk = level instanceof net.minecraft.server.level.WorldGenRegion r
                ? r.getCenter() : new net.minecraft.world.level.ChunkPos(center);
        // Horizontal bounds are clipped to chunks genChunk-1..genChunk+1; dy is not clipped.
        // Example: centre x 70, generating chunk 4, radius 30 gives dx from max(-30, 48-70) = -22
        // to min(30, 95-70) = 25, so x runs 48..95.
        int minDx = Math.max(-radius, (genChunk.x - 1) * 16 - center.getX());
        int maxDx = Math.min(radius, (genChunk.x + 1) * 16 + 15 - center.getX());
        int minDz = Math.max(-radius, (genChunk.z - 1) * 16 - center.getZ());
        int maxDz = Math.min(radius, (genChunk.z + 1) * 16 + 15 - center.getZ());
        for (int dx = minDx; dx <= maxDx; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = minDz; dz <= maxDz; dz++) {
                    double d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > (double) radius * radius) continue;

                    // Densité pleine jusqu'à 60 % du rayon, puis décroissante jusqu'à zéro au bord.
                    double norm = Math.sqrt(d2) / radius;
                    // Example: at norm 0.8, (0.8-0.6)/0.4 = 0.5, so the density is 0.5; with
                    // coreFillChance 0.9 the fill chance is 0.45. At norm 1 it is 0.
                    double ringDensity = 1.0 - Mth.clamp((norm - 0.6) / 0.4, 0.0, 1.0);
                    double fillChance = config.coreFillChance() * ringDensity;
                    if (random.nextDouble() >= fillChance) continue;

                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState existing = level.getBlockState(pos);
                    // Only cells StructureGuard counts as natural terrain are replaced; any other
                    // cell is left unchanged.
                    if (!StructureGuard.isNaturalTerrain(existing)) continue;

                    // Poche de lave, selon lava_chance.
                    if (config.lavaChance() > 0 && random.nextDouble() < config.lavaChance()) {
                        level.setBlock(pos, Blocks.LAVA.defaultBlockState(), 2);
                        placedAny = true;
                        continue;
                    }

                    RichCavernConfiguration.WeightedOre ton = pickWeighted(config.ores(), totalWeight, random);
                    // The first target whose rule accepts the existing block wins. If none match,
                    // the cell stays as it was and does not count towards placedAny.
                    for (OreConfiguration.TargetBlockState target : ton.targetStates()) {
                        if (target.target.test(existing, random)) {
                            level.setBlock(pos, target.state, 2);
                            placedAny = true;
                            break;
                        }
                    }
                }
        if (placedAny) {
            // Enregistre la sphère placée sous sa clé de découverte.
            net.minecraft.server.level.ServerLevel sl = level instanceof net.minecraft.server.level.WorldGenRegion r
                    ? r.getLevel() : (level instanceof net.minecraft.server.level.ServerLevel s ? s : null);
            if (sl != null) {
                GiantOreSphereSavedData.get(sl).addSphere(sl.dimension(), config.discoveryId(), center);
            }
        }
        return placedAny;
    }

    /** Tirage pondéré ; retombe sur la dernière entrée en repli. */
    private static RichCavernConfiguration.WeightedOre pickWeighted(List<RichCavernConfiguration.WeightedOre> ores,
                                                                    int totalWeight, RandomSource random) {
        // totalWeight must be positive, so the pool needs at least one entry; the codec keeps each
        // weight between 1 and 1000.
        int roll = random.nextInt(totalWeight);
        int cumulative = 0;
        for (RichCavernConfiguration.WeightedOre ore : ores) {
            cumulative += ore.weight();
            // Example: with weights 3 and 1, rolls 0..2 pick the first entry and roll 3 picks the
            // second.
            if (roll < cumulative) return ore;
        }
        // Reached only when the roll is not below the running sum of the listed weights.
        return ores.get(ores.size() - 1);
    }
}
