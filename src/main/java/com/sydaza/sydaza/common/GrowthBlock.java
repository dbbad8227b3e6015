/*
 * Turns bone meal into a charge stored in the block state, then spends it one unit per productive
 * random tick, pushing nearby crops up one age stage. useItemOn raises CHARGE on the server.
 * isRandomlyTicking lets the block tick only while CHARGE is above zero. randomTick samples spots
 * around it and hands each one to growOnce, which edits the crop's own age property.
 */
package com.sydaza.sydaza.common;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc de croissance. Fed with bone meal it stores CHARGE; while charged it ticks randomly and
 * pushes the crops around it (4 blocks across, 2 up or down, the area VillageQuests counts for
 * its growing errands) one stage further, spending one charge per tick that grew something.
 */
public class GrowthBlock extends Block {

    /**
     * Eight bone meals fill the block, one step each, so a full block pays for at most eight
     * productive ticks.
     */
    public static final int MAX_CHARGE = 8;
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, MAX_CHARGE);

    /**
     * Horizontal half-width: x and z offsets run from -4 to 4, nine spots per axis, while the
     * vertical range of -2 to 2 is written directly in randomTick.
     */
    private static final int RADIUS = 4;
    /** Spots tried per random tick. */
    private static final int TRIES = 8;

    public GrowthBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CHARGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.BONE_MEAL)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        int charge = state.getValue(CHARGE);
        // A full block claims the click without taking the bone meal, so none is wasted.
        if (charge >= MAX_CHARGE) return ItemInteractionResult.CONSUME;
        // Only the server changes the state and spends the item; the client still returns success
        // below, so the hand swings without the work being done twice.
        if (level instanceof ServerLevel serverLevel) {
            stack.consume(1, player);
            serverLevel.setBlock(pos, state.setValue(CHARGE, charge + 1), Block.UPDATE_ALL);
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 8, 0.3, 0.2, 0.3, 0.0);
            serverLevel.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Only a charged block ticks, so an empty one costs nothing. */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(CHARGE) > 0;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean grew = false;
        // Spots are drawn independently, so the same crop may be picked twice and grow two stages
        // in one tick.
        for (int i = 0; i < TRIES; i++) {
            BlockPos crop = pos.offset(random.nextInt(2 * RADIUS + 1) - RADIUS, random.nextInt(5) - 2,
                    random.nextInt(2 * RADIUS + 1) - RADIUS);
            // The non-short-circuit |= still calls growOnce on every try after a success.
            grew |= growOnce(level, crop);
        }
        // One charge is paid per tick however many crops grew; at charge 1 this drops to 0 and the
        // block stops ticking.
        if (grew) {
            level.setBlock(pos, state.setValue(CHARGE, state.getValue(CHARGE) - 1), Block.UPDATE_ALL);
        }
    }

    /** Raises a crop's "age" by one, as long as it is not ripe yet. */
    private static boolean growOnce(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.CROPS)) return false;
        for (Property<?> property : state.getProperties()) {
            // Only an integer property named exactly age is used; a crop whose stages go by
            // another name is skipped and gives false.
            if (property instanceof IntegerProperty age && property.getName().equals("age")) {
                // The top stage is read from the property's own values, e.g. 7 for wheat's 0..7
                // age, so crops with fewer stages stop at their own ripeness.
                int max = age.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(0);
                int now = state.getValue(age);
                if (now >= max) return false;
                level.setBlock(pos, state.setValue(age, now + 1), Block.UPDATE_CLIENTS);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.0);
                return true;
            }
        }
        return false;
    }
}
