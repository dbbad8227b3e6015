package com.sydaza.sydaza.worldgen;

import java.util.function.Predicate;

import com.sydaza.sydaza.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

/** Ground for the worldgen tests (the test world has no terrain) and the placing of a feature as chunk generation does. */
public final class Terrain {
    private Terrain() {}

    public static void fill(BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(from, to)) TestGame.level().setBlock(p, state, 18);
    }

    /** Paints the biome over the chunks within the given chunk radius. */
    public static void paint(BlockPos centre, int chunks, ResourceKey<Biome> key) {
        ServerLevel level = TestGame.level();
        Holder<Biome> biome = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(key);
        ChunkPos c = new ChunkPos(centre);
        for (int x = c.x - chunks; x <= c.x + chunks; x++)
            for (int z = c.z - chunks; z <= c.z + chunks; z++)
                level.getChunk(x, z).fillBiomesFromNoise((qx, qy, qz, s) -> biome, Climate.empty());
    }

    /** Places the configured feature sydaza:id (its data file) at origin, in a generation region around its chunk. */
    public static boolean place(String id, BlockPos origin, long seed) {
        ServerLevel level = TestGame.level();
        var feature = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.fromNamespaceAndPath("sydaza", id)));
        return feature.place(new WorldGenRegion(level, new ChunkPos(origin)), level.getChunkSource().getGenerator(),
                RandomSource.create(seed), origin);
    }

    public static int count(BlockPos centre, int r, int down, int up, Predicate<BlockState> test) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -down, -r), centre.offset(r, up, r)))
            if (test.test(TestGame.level().getBlockState(p))) n++;
        return n;
    }
}
