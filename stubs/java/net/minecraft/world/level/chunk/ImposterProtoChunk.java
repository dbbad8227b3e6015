// Stand-in for Minecraft 1.21.1's ImposterProtoChunk: plain, a generation-time view that wraps a live chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ImposterProtoChunk extends ChunkAccess {
    private final LevelChunk wrapped;

    /**
     * allowWrites is ignored, so writes always reach the wrapped chunk, whereas in the game, when
     * it is false, setBlockState returns null and the write is dropped.
     */
    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) {
        super(wrapped.getPos(), wrapped.getLevel(), () -> wrapped.getLevel().getUncachedNoiseBiome(0, 0, 0));
        this.wrapped = wrapped;
    }

    public LevelChunk getWrapped() {
        return wrapped;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return wrapped.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return wrapped.getBlockEntity(pos);
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        return wrapped.setBlockState(pos, state, isMoving);
    }

    @Override
    public void setBlockEntity(BlockEntity be) {
        wrapped.setBlockEntity(be);
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        wrapped.removeBlockEntity(pos);
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        return wrapped.getPersistedStatus();
    }
}
