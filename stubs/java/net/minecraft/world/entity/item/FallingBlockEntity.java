// Stand-in for Minecraft 1.21.1's FallingBlockEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Falls straight down and sets its block where it lands (or is dropped after 600 ticks).
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean cancelDrop;
    private boolean hurtEntities;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        BlockState falling = state.hasProperty(BlockStateProperties.WATERLOGGED) ? state.setValue(BlockStateProperties.WATERLOGGED, false) : state;
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, falling);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /**
     * Both arguments are ignored and the flag is never read in this stub, so landing hurts nobody,
     * unlike the game, which damages entities where the block lands.
     */
    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
        this.hurtEntities = true;
    }

    public void disableDrop() {
        this.cancelDrop = true;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        super.tick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide() || isRemoved()) return;
        BlockPos pos = blockPosition();
        if (onGround()) {
            // When the spot cannot take the block, the block simply vanishes here; the game drops
            // it as an item instead when drops are allowed.
            if (!cancelDrop && level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, 3);
            discard();
        } else if (time > 600) {
            if (dropItem && !cancelDrop) spawnAtLocation(blockState.getBlock());
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
        tag.putBoolean("CancelDrop", cancelDrop);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = NbtUtils.readBlockState(net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("BlockState"));
        time = tag.getInt("Time");
        dropItem = tag.getBoolean("DropItem");
        cancelDrop = tag.getBoolean("CancelDrop");
    }
}
