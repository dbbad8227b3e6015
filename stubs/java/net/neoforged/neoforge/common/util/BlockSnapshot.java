// Stand-in for NeoForge 21.1's BlockSnapshot: a block state at a position of a level, as it was.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only the block state and flags; NeoForge's BlockSnapshot also saves the block entity's
 * data and can restore the block, which this stub cannot.
 */
public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final int flags;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, int flags) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.flags = flags;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return create(dim, level, pos, 3);
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        return new BlockSnapshot(dim, level, pos, level.getBlockState(pos), flag);
    }

    public BlockState getState() {
        return state;
    }

    /** The state now at the position (the placed block once placement happened). */
    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public ResourceKey<Level> getDimension() {
        return dim;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getFlags() {
        return flags;
    }
}
