/*
 * Ground trap block with two payload kinds. When an armed trap's entityInside finds a living enemy
 * low enough, it hits every enemy nearby with that kind's effects. It then sets ARMED to false and
 * schedules a block tick. That tick sets ARMED back to true, and while disarmed entityInside does
 * nothing. Enemies are judged through DefenseTargets against the faction found at the trap's
 * position.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.food.ModEffects;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ground-level trap. When an enemy of the local faction steps on it, it hits the
 * enemies around it with its payload and disarms itself until it re-arms on a timer.
 */
public class TrapBlock extends Block {
    /**
     * Chooses the payload in spring, the idle particle in animateTick and the tooltip key.
     */
    public enum Kind { SPORE, EMBER }

    /**
     * The block-state flag that gates triggering. It is false from the moment the trap fires until
     * the scheduled tick re-arms it.
     */
    public static final BooleanProperty ARMED = BooleanProperty.create("armed");
    /**
     * The unit codec throws if it is ever asked to build a block, because a TrapBlock needs a Kind
     * passed to its constructor.
     */
    public static final MapCodec<TrapBlock> CODEC = MapCodec.unit(() -> {
        throw new UnsupportedOperationException("traps are created in code");
    });

    /**
     * A plate 14 pixels square and 2 pixels high, inset one pixel from each side.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 2, 15);
    /**
     * The delay passed to scheduleTick when the trap fires. At 20 ticks per second, 100 ticks is
     * five seconds.
     */
    private static final int REARM_TICKS = 100; // five seconds
    /**
     * Horizontal reach added on each side of the trap's own block when gathering targets.
     */
    private static final double RADIUS = 2.5;
    private final Kind kind;

    public TrapBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // New traps are placed already armed.
        registerDefaultState(stateDefinition.any().setValue(ARMED, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ARMED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The trap needs a sturdy top face directly below it.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // Only a change to the block underneath can remove the trap, which turns into air when its
        // support is lost.
        return side == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, side, neighbor, level, pos, neighborPos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Triggering happens only on the server, and a disarmed trap ignores everything standing
        // on it.
        if (!(level instanceof ServerLevel server) || !state.getValue(ARMED)) {
            return;
        }
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        // The entity's feet must be no more than 0.3 above the block's base, which is a little
        // above the 2-pixel plate.
        if (entity.getY() > pos.getY() + 0.3) {
            return; // only entities down at ground level set it off
        }
        Faction faction = DefenseTargets.factionAt(server, pos);
        if (!DefenseTargets.isEnemy(faction, living)) {
            return; // non-enemies walk over it safely
        }
        // Disarming right after firing stops the trap from firing again on every later
        // entityInside call while the enemy is still on it.
        spring(server, pos, faction);
        server.setBlock(pos, state.setValue(ARMED, false), Block.UPDATE_ALL);
        server.scheduleTick(pos, this, REARM_TICKS);
    }

    private void spring(ServerLevel server, BlockPos pos, Faction faction) {
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.2;
        double cz = pos.getZ() + 0.5;
        // The block's 1×1×1 box grows by 2.5 horizontally and 1.5 vertically, giving a 6×4×6 area.
        // The entity that set the trap off is hit too if it is still inside that area.
        AABB area = new AABB(pos).inflate(RADIUS, 1.5, RADIUS);
        List<LivingEntity> targets = server.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> DefenseTargets.isEnemy(faction, candidate));
        if (kind == Kind.SPORE) {
            server.playSound(null, pos, SoundEvents.PUFFER_FISH_BLOW_UP, SoundSource.BLOCKS, 1f, 0.7f);
            server.sendParticles(ParticleTypes.WARPED_SPORE, cx, cy + 0.6, cz, 80, 1.4, 0.7, 1.4, 0.02);
            server.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, cx, cy + 0.4, cz, 30, 1.2, 0.5, 1.2, 0.0);
            for (LivingEntity target : targets) {
                target.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 200, 1));
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0));
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                target.hurt(server.damageSources().magic(), 2f);
            }
        } else {
            // Ember payload: sets targets on fire for 6 s, adds slowness II for 5 s and deals 2
            // magic damage.
            server.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1f, 0.8f);
            server.sendParticles(ParticleTypes.FLAME, cx, cy + 0.4, cz, 60, 1.2, 0.6, 1.2, 0.04);
            server.sendParticles(ParticleTypes.LAVA, cx, cy + 0.3, cz, 12, 1.0, 0.3, 1.0, 0.0);
            for (LivingEntity target : targets) {
                target.igniteForSeconds(6f);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                target.hurt(server.damageSources().magic(), 2f);
            }
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Does nothing if the trap is already armed, so a tick that arrives while armed has no
        // effect.
        if (!state.getValue(ARMED)) {
            level.setBlock(pos, state.setValue(ARMED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.TRIPWIRE_ATTACH, SoundSource.BLOCKS, 0.4f, 1.4f);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-only idle particles with a one-in-six chance per call, shown only while armed.
        // Each spawns somewhere over the middle 0.6 of the block, 0.15 above its base.
        if (state.getValue(ARMED) && random.nextInt(6) == 0) {
            var particle = kind == Kind.SPORE ? ParticleTypes.WARPED_SPORE : ParticleTypes.SMALL_FLAME;
            level.addParticle(particle, pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 0.15, pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.01, 0.0);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        // The key follows the kind, e.g. SPORE gives tooltip.sydaza.trap_spore.
        tooltip.add(Component.translatable("tooltip.sydaza.trap_" + kind.name().toLowerCase())
                .withStyle(ChatFormatting.GRAY));
    }
}
