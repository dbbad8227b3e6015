/*
 * Turns a spore heart into the Spore Queen fight and then tracks whether she still lives.
 * useItemOn checks the difficulty, then looks up the nearest living queen, and either wakes her or
 * spawns one through ForgeAltarBlock.summon. Only after one of those succeeds does it spend the
 * heart, set ACTIVE and schedule a tick. Each scheduled tick repeats the same lookup and either
 * reschedules itself or clears ACTIVE, so the check chain ends the first time no queen is found.
 * Reach, check interval and spawn placement are all read from ForgeAltarBlock, so changing them
 * there changes both altars.
 */
package com.sydaza.sydaza.farming;

import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Autel fongique, on the dais of the queen's lair. The spore heart an elder hands out
 * (ElderKeys), used on it, wakes the Spore Queen if she lies dormant nearby, or else calls her up
 * two blocks north of the altar, in the same tick, where ElderKeys looks for her to credit the
 * key's owner. The altar stays ACTIVE, and brighter, while the queen lives near it.
 */
public class SporeAltarBlock extends Block {

    /**
     * Set by a successful use of the heart and cleared by tick; animateTick reads it to decide
     * whether spores rise.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public SporeAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed altar starts inactive, with no scheduled check running.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to the default interaction, which ends in useWithoutItem's
        // status message.
        if (!stack.is(ModItems.SPORE_HEART.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client claims success without deciding anything; every check, spawn and state change
        // happens on the server.
        if (!(level instanceof ServerLevel serverLevel)) return ItemInteractionResult.SUCCESS;

        // Every refusal returns before the heart is used up.
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Component.translatable("message.sydaza.altar_peaceful"), true);
            return ItemInteractionResult.CONSUME;
        }
        // Looked up first so that a queen already within reach is reused rather than a second one
        // spawned.
        SporeQueenEntity queen = nearest(serverLevel, pos);
        // An awake queen means the fight is already on, so the heart is kept.
        if (queen != null && queen.isAwakened()) {
            player.displayClientMessage(Component.translatable("message.sydaza.spore_altar_risen"), true);
            return ItemInteractionResult.CONSUME;
        }
        if (queen != null) {
            // A dormant queen in reach is woken where she stands; a new one is summoned only when
            // no living queen is in reach.
            queen.awaken();
        } else if (ForgeAltarBlock.summon(serverLevel, pos, ModEntities.SPORE_QUEEN.get()) == null) {
            // summon gives null when no spot with clear space and solid ground lies within
            // Manhattan distance 3 of two blocks north, or the entity cannot be created.
            player.displayClientMessage(Component.translatable("message.sydaza.altar_no_room"), true);
            return ItemInteractionResult.CONSUME;
        }
        // Creative players keep the heart.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        serverLevel.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
        // This starts the chain that tick keeps alive; without it an ACTIVE altar would never be
        // checked, and would never go dark.
        serverLevel.scheduleTick(pos, this, ForgeAltarBlock.CHECK_TICKS);
        serverLevel.sendParticles(ParticleTypes.WARPED_SPORE, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                60, 0.5, 0.5, 0.5, 0.05);
        serverLevel.playSound(null, pos, SoundEvents.EVOKER_CAST_SPELL, SoundSource.BLOCKS, 1.5f, 0.5f);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable(state.getValue(ACTIVE)
                    ? "message.sydaza.spore_altar_risen" : "message.sydaza.spore_altar_waiting"), true);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, while only the
        // server sends the message.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** An active altar dims once no living queen is left near it. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick reaching an inactive altar does nothing and schedules nothing more.
        if (!state.getValue(ACTIVE)) return;
        // A queen who died, despawned or moved out of the box ends the chain here.
        if (nearest(level, pos) == null) {
            level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
        } else {
            // Rechecks every 100 ticks for as long as a queen lives nearby.
            level.scheduleTick(pos, this, ForgeAltarBlock.CHECK_TICKS);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Runs on the client only: about half the display ticks spawn one spore over the middle
        // 0.6 of the top face.
        if (state.getValue(ACTIVE) && random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.WARPED_SPORE, pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 1.05, pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0.03, 0);
        }
    }

    @Nullable
    private static SporeQueenEntity nearest(ServerLevel level, BlockPos pos) {
        // The box is the altar's block grown by 32 on every axis, a cube rather than a sphere, so
        // a queen 30 blocks east and 30 north still counts at about 42 blocks. Among living
        // queens, the one with the smallest squared distance to the altar's centre wins; with
        // none, the result is null.
        return level.getEntitiesOfClass(SporeQueenEntity.class, new AABB(pos).inflate(ForgeAltarBlock.RANGE),
                        LivingEntity::isAlive)
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(Vec3.atCenterOf(pos))))
                .orElse(null);
    }
}
