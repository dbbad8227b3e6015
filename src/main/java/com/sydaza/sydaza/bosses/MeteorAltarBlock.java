package com.sydaza.sydaza.bosses;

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
import net.minecraft.world.entity.LightningBolt;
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
 * L'autel météorique du temple : un cœur de météorite posé dessus fait descendre l'Avatar de
 * météorite, qui prend l'autel pour point de repos ({@link MeteorAvatarEntity#arrive}).
 * L'autel est alors épuisé (SPENT) et ne l'appelle plus.
 */
public class MeteorAltarBlock extends Block {

    // spent : l'Avatar est venu — l'autel ne l'appelle pas deux fois
    public static final BooleanProperty SPENT = BooleanProperty.create("spent");

    /** Hauteurs au-dessus de l'autel essayées pour l'Avatar, dans l'ordre : il y plane à 3. */
    private static final int[] HEIGHTS = {3, 2, 4, 5, 1};

    public MeteorAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SPENT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SPENT);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        if (!stack.is(BossItems.METEOR_HEART.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level instanceof ServerLevel serverLevel)) return ItemInteractionResult.SUCCESS;

        // Tous les refus passent avant de prendre le cœur.
        if (state.getValue(SPENT)) {
            player.displayClientMessage(Component.translatable("message.sydaza.meteor_altar_spent"), true);
            return ItemInteractionResult.CONSUME;
        }
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Component.translatable("message.sydaza.altar_peaceful"), true);
            return ItemInteractionResult.CONSUME;
        }
        if (!summon(serverLevel, pos)) {
            player.displayClientMessage(Component.translatable("message.sydaza.meteor_altar_no_room"), true);
            return ItemInteractionResult.CONSUME;
        }
        if (!player.getAbilities().instabuild) stack.shrink(1);
        serverLevel.setBlock(pos, state.setValue(SPENT, true), Block.UPDATE_ALL);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            player.displayClientMessage(state.getValue(SPENT)
                    ? Component.translatable("message.sydaza.meteor_altar_spent")
                    : Component.translatable("message.sydaza.meteor_altar_waiting",
                            Component.translatable("item.sydaza.coeur_de_meteorite")), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Fait descendre l'Avatar au-dessus de l'autel, dans un espace libre cherché avant toute
     * apparition. Faux s'il n'y a pas la place ou si le monde le refuse.
     */
    private static boolean summon(ServerLevel level, BlockPos altar) {
        MeteorAvatarEntity avatar = BossEntities.METEOR_AVATAR.get().create(level);
        if (avatar == null) return false;
        Vec3 spot = findRoom(level, altar, avatar);
        if (spot == null) {
            avatar.discard();
            return false;
        }
        avatar.moveTo(spot.x, spot.y, spot.z, 180f, 0f);
        avatar.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(spot)),
                MobSpawnType.EVENT, null);
        if (!level.addFreshEntity(avatar)) return false;
        // Une fois dans le monde, pour que l'animation d'arrivée et l'annonce atteignent les joueurs.
        avatar.arrive(altar);

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(altar.getX() + 0.5, altar.getY() + 1, altar.getZ() + 0.5);
            // Éclair visuel : ni feu ni dégâts.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        level.sendParticles(ParticleTypes.END_ROD, spot.x, spot.y + 1.0, spot.z, 80, 1.0, 1.5, 1.0, 0.08);
        level.sendParticles(ParticleTypes.FLAME, altar.getX() + 0.5, altar.getY() + 1.1, altar.getZ() + 0.5,
                60, 0.6, 0.4, 0.6, 0.05);
        level.playSound(null, altar, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0f, 0.5f);
        return true;
    }

    @Nullable
    private static Vec3 findRoom(ServerLevel level, BlockPos altar, MeteorAvatarEntity avatar) {
        for (int dy : HEIGHTS) {
            Vec3 at = Vec3.atBottomCenterOf(altar.above(dy));
            AABB box = avatar.getType().getDimensions().makeBoundingBox(at);
            if (level.noCollision(box)) return at;
        }
        return null;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(SPENT)) return; // un autel épuisé s'éteint
        // Poussière d'étoile qui monte de l'autel, et une braise de temps en temps.
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 1.05,
                    pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.04, 0);
        }
        if (random.nextInt(6) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME,
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 0, 0.02, 0);
        }
    }
}
