/*
 * Builds a small ruined temple during world generation and records its position in
 * GiantOreSphereSavedData. place checks, in order, the sunken-temple config switch, a solid floor
 * under the origin and a clearance check. If any check fails it returns false without touching a
 * block. Otherwise it paves a prismarine disc, raises a broken ring of walls on the disc's edge,
 * puts a loot chest at the centre and registers the origin against the server level.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Temple englouti : plateforme de prismarine entouree d'un anneau de murs
 * ruines, avec un coffre au centre.
 */
public class SunkenTempleFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Loot table that placeChest assigns to the central chest.
     */
    private static final ResourceKey<LootTable> LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("sydaza", "chests/sunken_temple"));

    /**
     * Shared by the disc, the ring and the clearance check; with 4, the disc covers every column
     * where dx²+dz² ≤ 16.
     */
    private static final int RADIUS = 4;

    public SunkenTempleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Bail out before any block is read or written when WorldgenSwitch rejects this context
        // for the temple setting.
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genSunkenTemples)) {
            return false;
        }

        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Doit etre pose sur un vrai bloc de sol (pas dans l'air)
        if (!isFloor(level, origin.below())) {
            return false;
        }

        // L'emplacement doit etre degage (garde de structure)
        if (!StructureGuard.isClearOnSurface(level, origin, 5, 3, RADIUS, "sunken_temple")) {
            return false;
        }

        // Plateforme circulaire de prismarine sous l'origine
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Keeps only columns inside the circle: (4,0) gives 16 and is kept, while (3,3)
                // gives 18 and is skipped, which rounds off the corners of the square loop.
                if (dx * dx + dz * dz > RADIUS * RADIUS) {
                    continue;
                }
                BlockPos floor = origin.offset(dx, -1, dz);
                // Only blocks that already pass isFloor are replaced, so water or air holes under
                // the disc are left open rather than filled.
                if (isFloor(level, floor)) {
                    level.setBlock(floor, Blocks.PRISMARINE_BRICKS.defaultBlockState(), 3);
                }
            }
        }

        // Anneau de murs ruines
        for (BlockPos ring : ringPositions(origin, RADIUS)) {
            // Roughly 35% of ring positions are skipped entirely, leaving gaps in the wall.
            if (random.nextDouble() < 0.35) {
                continue; // bresche
            }
            // Each wall column is 1 or 2 blocks tall.
            int height = 1 + random.nextInt(2);
            for (int dy = 0; dy < height; dy++) {
                BlockPos wall = ring.above(dy);
                // Only water or air is overwritten, so terrain already standing on the ring
                // survives; each placed block has a 15% chance to be a sea lantern instead of dark
                // prismarine.
                if (level.getBlockState(wall).is(Blocks.WATER) || level.getBlockState(wall).isAir()) {
                    level.setBlock(wall, random.nextDouble() < 0.15
                            ? Blocks.SEA_LANTERN.defaultBlockState()
                            : Blocks.DARK_PRISMARINE.defaultBlockState(), 3);
                }
            }
        }

        // Coffre au centre
        placeChest(level, origin);

        // Enregistre le temple dans les donnees des spheres
        ServerLevel serverLevel = level instanceof net.minecraft.server.level.WorldGenRegion wgr
                ? wgr.getLevel()
                : (level instanceof ServerLevel sl ? sl : null);
        // A WorldGenRegion yields its underlying ServerLevel and a ServerLevel is used directly;
        // any other level type gives null, and the temple is then built but not recorded.
        if (serverLevel != null) {
            // Stored under the "temple_englouti" type at the origin, in the dimension of the
            // resolved server level.
            GiantOreSphereSavedData.get(serverLevel).addSphere(
                    serverLevel.dimension(), "temple_englouti", origin);
        }

        return true;
    }

    /**
     * The origin block itself becomes a prismarine-brick pedestal, with the chest one block up and
     * a sea lantern above the chest; the loot table is set only when the placed block actually
     * yields a ChestBlockEntity.
     */
    private void placeChest(WorldGenLevel level, BlockPos origin) {
        level.setBlock(origin, Blocks.PRISMARINE_BRICKS.defaultBlockState(), 3);
        BlockPos chest = origin.above();
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chest) instanceof ChestBlockEntity chestBe) {
            chestBe.setLootTable(LOOT_TABLE);
        }
        level.setBlock(chest.above(), Blocks.SEA_LANTERN.defaultBlockState(), 3);
    }

    /**
     * Collects a one-block-wide band where (radius-1)² < d2 ≤ radius²: for radius 4 that is 9 < d2
     * ≤ 16, so (3,0) with 9 is excluded and (3,2) with 13 is included. The positions sit at the
     * origin's height, on top of the disc's outer columns.
     */
    private Iterable<BlockPos> ringPositions(BlockPos origin, int radius) {
        List<BlockPos> positions = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 > (radius - 1) * (radius - 1) && d2 <= radius * radius) {
                    positions.add(origin.offset(dx, 0, dz));
                }
            }
        }
        return positions;
    }

    /**
     * A floor is any block that is neither air nor water and has a sturdy top face, so slabs or
     * plants below the origin reject the site.
     */
    private static boolean isFloor(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && !state.is(net.minecraft.world.level.block.Blocks.WATER)
                && state.isFaceSturdy(level, pos, Direction.UP);
    }
}
