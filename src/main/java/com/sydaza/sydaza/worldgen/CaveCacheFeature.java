package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.mojang.serialization.Codec;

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
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Cache scellée dans la roche : une petite poche creusée en pleine pierre, un coffre au milieu,
 * aucune ouverture. On la trouve par les cartes au trésor des nomades et des éclaireurs, qui
 * lisent le point "cache" enregistré dans les données des colonies.
 */
public class CaveCacheFeature extends Feature<NoneFeatureConfiguration> {

    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "chests/cave_cache"));

    /** The pocket is 3×3 blocks and two high, the chest at its centre on the origin. */
    private static final int RADIUS = 1;
    private static final int HEIGHT = 2;

    public CaveCacheFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genCaveCaches)) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The whole pocket must be cut from untouched ground: no cave, fluid or structure
        // crosses it, so the cache stays hidden.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-RADIUS, 0, -RADIUS),
                origin.offset(RADIUS, HEIGHT - 1, RADIUS))) {
            if (!StructureGuard.isNaturalTerrain(level.getBlockState(p))) return false;
        }
        // The claim comes last among the checks, so a refused cache records nothing.
        if (!StructureGuard.tryClaim(level, origin, RADIUS + 1, HEIGHT, "cache")) return false;

        // The shell one block around the pocket is sealed wherever a cave or fluid touches it.
        BlockState seal = (origin.getY() < 0 ? Blocks.DEEPSLATE : Blocks.STONE).defaultBlockState();
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-RADIUS - 1, -1, -RADIUS - 1),
                origin.offset(RADIUS + 1, HEIGHT, RADIUS + 1))) {
            BlockState state = level.getBlockState(p);
            if (state.isAir() || !state.getFluidState().isEmpty()) level.setBlock(p, seal, 2);
        }
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-RADIUS, 0, -RADIUS),
                origin.offset(RADIUS, HEIGHT - 1, RADIUS))) {
            level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), 2);
        }
        level.setBlock(origin, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random)), 2);
        if (level.getBlockEntity(origin) instanceof ChestBlockEntity chest) {
            // Only the table is set; the contents are rolled when the chest is first opened.
            chest.setLootTable(LOOT);
        }

        // During generation the level is a WorldGenRegion; the point is kept by its ServerLevel.
        ServerLevel server = level instanceof WorldGenRegion region ? region.getLevel()
                : level instanceof ServerLevel serverLevel ? serverLevel : null;
        if (server != null) ColonySavedData.get(server).addPoint(origin, "cache");
        return true;
    }
}
