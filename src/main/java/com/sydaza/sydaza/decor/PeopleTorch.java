package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Logic shared by the people's torches ({@link PeopleTorchBlock} and its variants):
 * swapping between lit and unlit, rain and water, relighting and particles.
 */
public final class PeopleTorch {

    /** Ember torches relight with fire, spore torches with bone meal. */
    public enum Kind { EMBER, SPORE }

    private PeopleTorch() {}

    /** The matching torch in the other lit/unlit state, facing preserved when both have one. */
    static net.minecraft.world.level.block.state.BlockState swap(
            net.minecraft.world.level.block.state.BlockState state,
            java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> other) {
        // Only facing carries over; every other property of the old state is dropped for the
        // counterpart's defaults.
        var swapped = other.get().defaultBlockState();
        // A state pair where either side lacks the horizontal facing keeps the counterpart's
        // default facing.
        if (state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)
                && swapped.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)) {
            swapped = swapped.setValue(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING,
                    state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING));
        }
        return swapped;
    }

    /** Puts the flame out and swaps in the unlit torch, with a sound and some smoke. */
    static void extinguish(Level level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, Kind kind,
            java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> unlit) {
        // UPDATE_ALL notifies neighbours and sends the new state to clients.
        level.setBlock(pos, swap(state, unlit), Block.UPDATE_ALL);
        // A null player plays the sound to every nearby player, the caller included. Pitch ranges
        // from 1.2 to 1.5.
        level.playSound(null, pos,
                kind == Kind.EMBER ? SoundEvents.GENERIC_EXTINGUISH_FIRE : SoundEvents.CANDLE_EXTINGUISH,
                SoundSource.BLOCKS, 0.6f, 1.2f + level.random.nextFloat() * 0.3f);
        // Server particles are sent to clients, so on a client level this call shows no smoke.
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SMOKE,
                    pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
                    6, 0.08, 0.08, 0.08, 0.01);
        }
    }

    /** Extinguishes the torch if rain falls on it or on the block above. */
    static void checkRain(net.minecraft.world.level.block.state.BlockState state, ServerLevel level, BlockPos pos,
            Kind kind,
            java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> unlit) {
        // Rain on the torch's own block or on the block just above puts it out.
        if (level.isRainingAt(pos) || level.isRainingAt(pos.above())) {
            extinguish(level, pos, state, kind, unlit);
        }
    }

    /** While it rains, schedules a delayed tick to check the torch for rain. */
    static void scheduleRainCheck(Level level, BlockPos pos, Block block) {
        if (!level.isClientSide && level.isRaining()) {
            // The delay is 40 to 99 ticks, since nextInt(60) gives 0 to 59. Nothing is scheduled
            // when it is not raining at this moment.
            level.scheduleTick(pos, block, 40 + level.random.nextInt(60));
        }
    }

    /** A fluid replaces the torch: water drops the unlit torch, other fluids drop the torch as it is. */
    static boolean placeLiquid(
            net.minecraft.world.level.LevelAccessor level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.material.FluidState fluid,
            java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> unlit) {
        // Drop and sound happen only on a server Level. The fluid below replaces the torch on
        // every side either way.
        if (!level.isClientSide() && level instanceof Level world) {
            boolean water = fluid.getType().isSame(net.minecraft.world.level.material.Fluids.WATER);
            Block.popResource(world, pos, new net.minecraft.world.item.ItemStack(
                    water ? unlit.get().asItem() : state.getBlock().asItem()));
            if (water) {
                world.playSound(null, pos, SoundEvents.GENERIC_EXTINGUISH_FIRE,
                        SoundSource.BLOCKS, 0.5f, 1.4f);
            }
        }
        // Always returns true, so the fluid always counts as placed.
        level.setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Relights a spent torch with the item that suits its kind: flint and steel or a
     * fire charge for ember torches, bone meal for spore torches. Flint and steel
     * takes damage; the other items are consumed.
     */
    static net.minecraft.world.ItemInteractionResult relight(
            net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.level.block.state.BlockState state, Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, Kind kind,
            java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> lit) {
        boolean flint = stack.is(net.minecraft.world.item.Items.FLINT_AND_STEEL);
        boolean charge = stack.is(net.minecraft.world.item.Items.FIRE_CHARGE);
        boolean boneMeal = stack.is(net.minecraft.world.item.Items.BONE_MEAL);
        // Any other item, or the wrong one for this kind, falls through to the default
        // interaction.
        if (!(kind == Kind.EMBER ? (flint || charge) : boneMeal)) {
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server changes the block and the stack. Both sides still report success below.
        if (!level.isClientSide) {
            level.setBlock(pos, swap(state, lit), Block.UPDATE_ALL);
            if (flint) {
                // The damage goes to the slot of the hand used, so a breaking tool empties the
                // right slot.
                stack.hurtAndBreak(1, player, hand == net.minecraft.world.InteractionHand.MAIN_HAND
                        ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                        : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.FLINTANDSTEEL_USE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
            } else if (charge) {
                stack.consume(1, player);
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
            } else {
                stack.consume(1, player);
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BONE_MEAL_USE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
                if (level instanceof ServerLevel server) {
                    server.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                            pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                            5, 0.15, 0.15, 0.15, 0.0);
                }
            }
        }
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Lit ember torches show smoke, flame and sparks, lit spore torches a spore glow;
     * unlit ember torches still smoke once in a while.
     */
    static void particles(Level level, double x, double y, double z, boolean lit, Kind kind,
            net.minecraft.util.RandomSource random) {
        // Unlit ember torches smoke on about one animate tick in four. Unlit spore torches show
        // nothing.
        if (!lit) {
            if (kind == Kind.EMBER && random.nextInt(4) == 0) {
                level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, 0.01, 0.0);
            }
            return;
        }
        if (kind == Kind.EMBER) {
            level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, 0.0, 0.0);
            level.addParticle(ParticleTypes.FLAME, x, y, z, 0.0, 0.0, 0.0);
            // A spark shows about one tick in three, offset at most 0.05 blocks from the centre on
            // each horizontal axis.
            if (random.nextInt(3) == 0) {
                level.addParticle(DecorParticles.EMBER_SPARK.get(),
                        x + (random.nextDouble() - 0.5) * 0.1, y + 0.05,
                        z + (random.nextDouble() - 0.5) * 0.1, 0.0, 0.03, 0.0);
            }
        } else {
            // Offset at most 0.06 blocks per horizontal axis. A second, higher glow appears half
            // the time.
            level.addParticle(DecorParticles.SPORE_GLOW.get(),
                    x + (random.nextDouble() - 0.5) * 0.12, y,
                    z + (random.nextDouble() - 0.5) * 0.12, 0.0, 0.015, 0.0);
            if (random.nextInt(2) == 0) {
                level.addParticle(DecorParticles.SPORE_GLOW.get(), x, y + 0.08, z,
                        0.0, 0.02, 0.0);
            }
        }
    }
}
