// Stand-in for Minecraft 1.21.1's Heightmap: plain, only the types and their opacity tests.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This class holds no heights and only carries the types, unlike the game's Heightmap, which
 * stores one packed value for each column of a chunk.
 */
public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = state -> !state.isAir();
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::blocksMotion;
    private static final Predicate<BlockState> BLOCKS_MOTION =
            state -> state.blocksMotion() || !state.getFluidState().isEmpty();
    private static final Predicate<BlockState> NO_LEAVES =
            state -> BLOCKS_MOTION.test(state) && !(state.getBlock() instanceof LeavesBlock);

    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", NOT_AIR),
        WORLD_SURFACE("WORLD_SURFACE", NOT_AIR),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", MATERIAL_MOTION_BLOCKING),
        OCEAN_FLOOR("OCEAN_FLOOR", MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING("MOTION_BLOCKING", BLOCKS_MOTION),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", NO_LEAVES);

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        public String getSerializationKey() {
            return serializationKey;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
