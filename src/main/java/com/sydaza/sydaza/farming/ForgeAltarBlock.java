package com.sydaza.sydaza.farming;

import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.ModEntities;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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
 * Autel de forge, in the Igneen keep. The forge seal an elder hands out (ElderKeys), used on it,
 * wakes the Forge Lord if he lies dormant nearby, or else calls him up two blocks north of the
 * altar, in the same tick, where ElderKeys looks for him to credit the key's owner. The altar
 * stays ACTIVE, and brighter, while the lord lives near it.
 */
public class ForgeAltarBlock extends Block {

    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /** Reach within which a lord counts as this altar's. */
    static final int RANGE = 32;
    /** Ticks between checks that an active altar's boss still lives. */
    static final int CHECK_TICKS = 100;

    public ForgeAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(ModItems.FORGE_SEAL.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level instanceof ServerLevel serverLevel)) return ItemInteractionResult.SUCCESS;

        // Every refusal returns before the seal is used up.
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Component.translatable("message.sydaza.altar_peaceful"), true);
            return ItemInteractionResult.CONSUME;
        }
        ForgeLordEntity lord = nearest(serverLevel, pos);
        if (lord != null && lord.isAwakened()) {
            player.displayClientMessage(Component.translatable("message.sydaza.forge_altar_risen"), true);
            return ItemInteractionResult.CONSUME;
        }
        if (lord != null) {
            lord.awaken();
        } else if (summon(serverLevel, pos, ModEntities.FORGE_LORD.get()) == null) {
            player.displayClientMessage(Component.translatable("message.sydaza.altar_no_room"), true);
            return ItemInteractionResult.CONSUME;
        }
        if (!player.getAbilities().instabuild) stack.shrink(1);
        serverLevel.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
        serverLevel.scheduleTick(pos, this, CHECK_TICKS);
        serverLevel.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                60, 0.5, 0.5, 0.5, 0.05);
        serverLevel.playSound(null, pos, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, 1.5f, 0.5f);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable(state.getValue(ACTIVE)
                    ? "message.sydaza.forge_altar_risen" : "message.sydaza.forge_altar_waiting"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** An active altar goes dark once no living lord is left near it. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) return;
        if (nearest(level, pos) == null) {
            level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
        } else {
            level.scheduleTick(pos, this, CHECK_TICKS);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(ACTIVE) && random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME, pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 1.05, pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0.02, 0);
        }
    }

    @Nullable
    private static ForgeLordEntity nearest(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ForgeLordEntity.class, new AABB(pos).inflate(RANGE), LivingEntity::isAlive)
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(Vec3.atCenterOf(pos))))
                .orElse(null);
    }

    /**
     * Spawns the boss two blocks north of the altar, or on the nearest free spot within Manhattan
     * distance 3 of there, and returns it; null when there is no room. Spawned as an event, the
     * boss wakes at once (its finalizeSpawn).
     */
    @Nullable
    static <T extends Mob> T summon(ServerLevel level, BlockPos altar, EntityType<T> type) {
        BlockPos spot = room(level, altar.north(2), type);
        if (spot == null) return null;
        T boss = type.create(level);
        if (boss == null) return null;
        // Yaw 0 faces south, toward the altar and whoever stands at it.
        boss.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0f, 0f);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        level.addFreshEntity(boss);
        return boss;
    }

    /** The free standing spot nearest to {@code centre}, by Manhattan distance up to 3. */
    @Nullable
    private static BlockPos room(ServerLevel level, BlockPos centre, EntityType<?> type) {
        for (int d = 0; d <= 3; d++) {
            for (int dy = -d; dy <= d; dy++) {
                for (int dx = -(d - Math.abs(dy)); dx <= d - Math.abs(dy); dx++) {
                    int rest = d - Math.abs(dy) - Math.abs(dx);
                    for (int dz : rest == 0 ? new int[]{0} : new int[]{-rest, rest}) {
                        BlockPos at = centre.offset(dx, dy, dz);
                        AABB box = type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(at));
                        if (level.noCollision(box)
                                && !level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty()) {
                            return at;
                        }
                    }
                }
            }
        }
        return null;
    }
}
