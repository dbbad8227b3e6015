// Stand-in for Minecraft 1.21.1's LevelChunkSection: plain, a 16x16x16 block array (air until set) and its biome cells.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    private final Supplier<Holder<Biome>> defaultBiome;
    private BlockState[] states;
    private Holder<Biome>[] biomes;
    private int nonEmptyBlockCount;
    private int tickingBlockCount;

    public LevelChunkSection(Supplier<Holder<Biome>> defaultBiome) {
        this.defaultBiome = defaultBiome;
    }

    private static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states == null ? null : states[index(x, y, z)];
        return s == null ? air() : s;
    }

    public FluidState getFluidState(int x, int y, int z) {
        return getBlockState(x, y, z).getFluidState();
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return setBlockState(x, y, z, state, true);
    }

    /**
     * useLocks is ignored here, whereas the game takes the section's container lock when it is
     * true.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = getBlockState(x, y, z);
        if (states == null) {
            if (state.isAir()) return old;
            states = new BlockState[4096];
        }
        states[index(x, y, z)] = state.isAir() ? null : state;
        if (!old.isAir()) {
            nonEmptyBlockCount--;
            if (old.isRandomlyTicking()) tickingBlockCount--;
        }
        if (!state.isAir()) {
            nonEmptyBlockCount++;
            if (state.isRandomlyTicking()) tickingBlockCount++;
        }
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public boolean isRandomlyTicking() {
        return isRandomlyTickingBlocks();
    }

    public boolean isRandomlyTickingBlocks() {
        return tickingBlockCount > 0;
    }

    public boolean isRandomlyTickingFluids() {
        // Always false here, because fluids are never counted, whereas the game keeps a separate
        // count of randomly ticking fluids.
        return false;
    }

    public boolean maybeHas(Predicate<BlockState> test) {
        if (states == null || nonEmptyBlockCount < 4096) {
            if (test.test(air())) return true;
        }
        if (states != null) {
            for (BlockState s : states) {
                if (s != null && test.test(s)) return true;
            }
        }
        return false;
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        Holder<Biome> b = biomes == null ? null : biomes[(y & 3) << 4 | (z & 3) << 2 | (x & 3)];
        return b == null ? defaultBiome.get() : b;
    }

    @SuppressWarnings("unchecked")
    public void setNoiseBiome(int x, int y, int z, Holder<Biome> biome) {
        if (biomes == null) biomes = new Holder[64];
        biomes[(y & 3) << 4 | (z & 3) << 2 | (x & 3)] = biome;
    }

    // quartX/Y/Z: the quart coordinates of the section's lowest corner.
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    setNoiseBiome(x, y, z, resolver.getNoiseBiome(quartX + x, quartY + y, quartZ + z, sampler));
                }
            }
        }
    }
}
