/*
 * The wall-mounted people's torch, built as a pair of blocks, one lit and one unlit, each pointing
 * at the other through a supplier. A lit torch schedules a rain check when placed and takes random
 * ticks, and both lead to PeopleTorch.checkRain, which can swap it for its unlit partner. An unlit
 * torch is relit by using an item on it through PeopleTorch.relight. Placement into water and
 * later water flow also turn to the partner block, and particles come from PeopleTorch.particles
 * in place of the vanilla flame.
 */
package com.sydaza.sydaza.decor;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The wall form of a people's torch, lit or unlit; it behaves as {@link PeopleTorchBlock} does
 * (rain, water, relighting), through the {@link PeopleTorch} helpers.
 */
public class PeopleWallTorchBlock extends WallTorchBlock implements LiquidBlockContainer {

    /**
     * Handed to every PeopleTorch helper so rain, relighting and particles can differ by people.
     */
    private final PeopleTorch.Kind kind;
    /**
     * Fixed for the block: being lit or unlit is a matter of which of the two blocks stands, not a
     * state property.
     */
    private final boolean lit;
    /** The wall torch in the other lit state. */
    private final Supplier<? extends Block> other;

    /**
     * The partner is passed on as a supplier to the helpers and never resolved in this
     * constructor.
     */
    public PeopleWallTorchBlock(PeopleTorch.Kind kind, boolean lit, Supplier<? extends Block> other,
                                Properties properties) {
        super(ParticleTypes.FLAME, properties);
        this.kind = kind;
        this.lit = lit;
        this.other = other;
    }

    public boolean isLit() {
        return lit;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The super call picks the facing from the wall that was clicked and gives null when no
        // wall can hold the torch; that null is passed through unchanged.
        BlockState state = super.getStateForPlacement(context);
        // Placed into water, a lit torch goes up already out.
        if (state != null && lit && context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER)) {
            return PeopleTorch.swap(state, other);
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // This scheduled check is what lets a torch set up in the rain go out without waiting for
        // a random tick.
        if (lit) PeopleTorch.scheduleRainCheck(level, pos, this);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Unlit torches take no random ticks, so randomTick only ever runs for the lit block.
        return lit;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        PeopleTorch.checkRain(state, level, pos, kind, other);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The lit test keeps an unlit block that receives a scheduled tick from running the rain
        // check.
        if (lit) PeopleTorch.checkRain(state, level, pos, kind, other);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A lit torch does nothing with a held item and falls through to the default interaction;
        // only the unlit one tries to relight from the stack.
        if (lit) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        return PeopleTorch.relight(stack, state, level, pos, player, hand, kind, other);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The flame sits at the top of the slanted stick, which stands near the wall behind it.
        Direction back = state.getValue(FACING).getOpposite();
        // Facing north, back is south (step z +1), so the flame sits at x + 0.5, y + 0.92, z +
        // 0.77, near the wall block to the south.
        PeopleTorch.particles(level, pos.getX() + 0.5 + 0.27 * back.getStepX(), pos.getY() + 0.92,
                pos.getZ() + 0.5 + 0.27 * back.getStepZ(), lit, kind, random);
    }

    /**
     * Any fluid from any source is accepted here; placeLiquid decides what happens to the torch.
     */
    @Override
    public boolean canPlaceLiquid(@Nullable Player player, BlockGetter level, BlockPos pos, BlockState state,
                                  Fluid fluid) {
        return true;
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        // Water drops the unlit torch; an unlit torch drops itself.
        return PeopleTorch.placeLiquid(level, pos, state, fluid, lit ? other : () -> this);
    }
}
