// Stand-in for Jade 15's block accessor: a looked-at block of a level, with its server data.
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.BlockAccessor;

public class BlockAccessorImpl implements BlockAccessor {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final Direction side;
    private final CompoundTag serverData = new CompoundTag();

    public BlockAccessorImpl(Level level, Player player, BlockPos pos, Direction side) {
        this.level = level;
        this.player = player;
        this.pos = pos.immutable();
        this.side = side;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }

    @Override
    public BlockHitResult getHitResult() {
        // A hit at the block's centre on the stored side, not the real ray hit Jade records.
        return new BlockHitResult(Vec3.atCenterOf(pos), side, pos, false);
    }

    @Override
    public boolean isServerConnected() {
        // Fixed true; Jade reports whether the server has Jade.
        return true;
    }

    @Override
    public boolean showDetails() {
        // Sneaking state, not Jade's details key.
        return player.isShiftKeyDown();
    }

    @Override
    public Block getBlock() {
        return getBlockState().getBlock();
    }

    @Override
    public BlockState getBlockState() {
        return level.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity() {
        return level.getBlockEntity(pos);
    }

    @Override
    public BlockPos getPosition() {
        return pos;
    }

    @Override
    public Direction getSide() {
        return side;
    }
}
