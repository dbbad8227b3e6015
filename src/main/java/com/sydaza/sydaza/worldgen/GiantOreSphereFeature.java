/*
 * Feature that places a sphere of ore blocks and records its origin in GiantOreSphereSavedData
 * when anything was placed. place picks a radius and an ore budget, collects every position in the
 * sphere, and orders them. In dense mode they are sorted from the centre outward and ore fills
 * until the budget runs out. In diluted mode they are shuffled, and shell, ore and filler are
 * mixed through the whole volume.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class GiantOreSphereFeature extends Feature<GiantOreSphereConfiguration> {
    public GiantOreSphereFeature(Codec<GiantOreSphereConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<GiantOreSphereConfiguration> context) {
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genGiantOreSpheres)) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos inputOrigin = context.origin();
        GiantOreSphereConfiguration config = context.config();

        // Uniform in [min, max]; when min ≥ max the minimum is used.
        int radius = config.minRadius() >= config.maxRadius() ? config.minRadius()
                : config.minRadius() + random.nextInt(config.maxRadius() - config.minRadius() + 1);
        // For example, min 50 and max 80 gives 50 + nextInt(31), so 50 to 80. When min ≥ max the
        // maximum is used instead.
        int oreBudget = config.minBlocks() >= config.maxBlocks() ? config.maxBlocks()
                : config.minBlocks() + random.nextInt(config.maxBlocks() - config.minBlocks() + 1);

        // Radius 2 yields 33 positions: the centre, 6 at distance 1, 12 at √2, 8 at √3 and 6 at 2.
        List<BlockPos> positions = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= radius * radius) {
                        positions.add(inputOrigin.offset(dx, dy, dz));
                    }
                }
            }
        }

        // Dilution only applies when the budget cannot fill the sphere; otherwise the distance
        // sort makes ore grow from the centre.
        boolean diluted = config.dilute() && oreBudget < positions.size();
        if (diluted) {
            Util.shuffle(positions, random);
        } else {
            positions.sort(Comparator.comparingDouble(position -> position.distSqr(inputOrigin)));
        }

        // For radius 5, cells at distance 3.5 or more are shell.
        double shellFrom = radius - 1.5;
        // With a budget of 140 and 400 positions, 140 / 280 = 0.5 chance per interior cell.
        double fillInProb = diluted ? Math.min(1.0, oreBudget / (positions.size() * 0.7)) : 1.0;
        boolean placed = false;
        int oreCount = 0;
        for (BlockPos position : positions) {
            // Only dense mode stops at the budget; diluted mode keeps going so shell and filler
            // can reach the whole sphere.
            if (!diluted && oreCount >= oreBudget) break;
            double dist = Math.sqrt(position.distSqr(inputOrigin));
            double fraction = dist / radius;
            boolean isShell = diluted && !config.shellTargets().isEmpty() && dist >= shellFrom;
            // Cells up to 0.7 of the radius are always kept, at 0.85 of the radius half are kept,
            // and at the rim none are. Shell cells are kept 85% of the time.
            double keepChance = isShell ? 0.85 : 1.0 - Mth.clamp((fraction - 0.7) / 0.3, 0.0, 1.0); // Fonction de densité
            if (random.nextDouble() > keepChance) continue;

            BlockState current = level.getBlockState(position);
            List<OreConfiguration.TargetBlockState> targets;
            boolean isOre = false;
            if (isShell) {
                targets = config.shellTargets();
            } else if (!diluted) {
                targets = config.targetStates();
                isOre = true;
            } else if (oreCount < oreBudget && random.nextDouble() < fillInProb) {
                targets = config.targetStates();
                isOre = true;
            } else if (!config.fillerTargets().isEmpty() && random.nextDouble() < config.fillerChance()) {
                targets = config.fillerTargets();
            } else {
                continue;
            }
            // The first target whose test matches the current block wins, and ore is only counted
            // when a block is really set. Flag 2 sends the change to clients without neighbour
            // updates.
            for (OreConfiguration.TargetBlockState target : targets) {
                if (target.target.test(current, random)) {
                    level.setBlock(position, target.state, 2);
                    placed = true;
                    if (isOre) oreCount++;
                    break;
                }
            }
        }

        // The sphere is recorded and reported as placed only if at least one block changed.
        if (placed) {
            ServerLevel server = level instanceof WorldGenRegion region ? region.getLevel()
                    : level instanceof ServerLevel serverLevel ? serverLevel : null;
            if (server != null) {
                GiantOreSphereSavedData.get(server).addSphere(server.dimension(), config.oreId(), inputOrigin);
            }
        }
        return placed;
    }
}
