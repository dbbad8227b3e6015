/*
 * A torch block made in lit/unlit pairs, where each instance holds a supplier for its counterpart
 * and most of its behaviour is handed to PeopleTorch. A lit torch random-ticks, and when it is
 * placed while it rains it also schedules a delayed tick. Both ticks run the rain check, which
 * swaps the block to its unlit counterpart. A lit torch placed into water becomes the unlit one at
 * once, and any fluid that replaces the torch drops it as an item. An unlit torch ignores rain and
 * can be relit with the item that suits its kind.
 */
package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A people's torch, lit or unlit: rain and water put a lit one out, the right item
 * relights an unlit one. Shared behaviour lives in {@link PeopleTorch}.
 */
public class PeopleTorchBlock extends net.minecraft.world.level.block.TorchBlock
        implements net.minecraft.world.level.block.LiquidBlockContainer {

    /**
     * Chooses the relight item, the extinguish sound and the particles in PeopleTorch.
     */
    private final PeopleTorch.Kind kind;
    private final boolean lit;
    /**
     * For a lit block this is the unlit counterpart, and for an unlit block the lit one. The
     * constructor stores it without calling get(), so the counterpart is only looked up when a
     * swap or drop happens.
     */
    private final java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> other;

    public PeopleTorchBlock(PeopleTorch.Kind kind, boolean lit,
                            java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> other,
                            Properties properties) {
        // The FLAME particle passed to TorchBlock goes unused, because animateTick is overridden
        // without calling super.
        super(net.minecraft.core.particles.ParticleTypes.FLAME, properties);
        this.kind = kind;
        this.lit = lit;
        this.other = other;
    }

    public boolean isLit() {
        return lit;
    }

    @Override
    @Nullable
    public net.minecraft.world.level.block.state.BlockState getStateForPlacement(
            net.minecraft.world.item.context.BlockPlaceContext context) {
        var state = super.getStateForPlacement(context);
        // This swap applies only to a lit torch placed into water. An unlit torch, or a placement
        // out of water, keeps the state from super, which is null when super refuses the
        // placement.
        if (state != null && lit && context.getLevel()
                .getFluidState(context.getClickedPos()).is(net.minecraft.world.level.material.Fluids.WATER)) {
            return PeopleTorch.swap(state, other);
        }
        return state;
    }

    @Override
    protected void onPlace(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // scheduleRainCheck does nothing on the client or in dry weather. A lit torch placed
        // before rain starts is caught only by its random ticks.
        if (lit) {
            PeopleTorch.scheduleRainCheck(level, pos, this);
        }
    }

    @Override
    protected boolean isRandomlyTicking(net.minecraft.world.level.block.state.BlockState state) {
        // Only lit blocks random-tick, so in randomTick `other` is always the unlit torch.
        return lit;
    }

    @Override
    protected void randomTick(net.minecraft.world.level.block.state.BlockState state, ServerLevel level, BlockPos pos,
            net.minecraft.util.RandomSource random) {
        PeopleTorch.checkRain(state, level, pos, kind, other);
    }

    @Override
    protected void tick(net.minecraft.world.level.block.state.BlockState state, ServerLevel level, BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // checkRain swaps the block to `other`. On an unlit block that would be the lit torch, so
        // without this guard rain would relight it.
        if (lit) {
            PeopleTorch.checkRain(state, level, pos, kind, other);
        }
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        // A lit torch passes to the default interaction. relight also passes when the held item
        // does not fit this kind.
        if (lit) {
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        return PeopleTorch.relight(stack, state, level, pos, player, hand, kind, other);
    }

    @Override
    public void animateTick(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // Particles come from the block centre, 0.7 up. An unlit ember torch still smokes on about
        // one call in four.
        PeopleTorch.particles(level, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5, lit, kind, random);
    }

    @Override
    public boolean canPlaceLiquid(@Nullable net.minecraft.world.entity.player.Player player,
                                  net.minecraft.world.level.BlockGetter level, BlockPos pos,
                                  net.minecraft.world.level.block.state.BlockState state,
                                  net.minecraft.world.level.material.Fluid fluid) {
        // Every fluid is accepted, so any fluid put here goes through placeLiquid, which drops the
        // torch and sets the fluid block.
        return true;
    }

    @Override
    public boolean placeLiquid(net.minecraft.world.level.LevelAccessor level, BlockPos pos,
                               net.minecraft.world.level.block.state.BlockState state,
                               net.minecraft.world.level.material.FluidState fluid) {
        // In water, a lit torch drops its unlit counterpart. For an unlit torch the supplier
        // returns this block, so it drops itself. Other fluids always drop the block of the
        // current state.
        return PeopleTorch.placeLiquid(level, pos, state, fluid, lit ? other : () -> this);
    }
}
