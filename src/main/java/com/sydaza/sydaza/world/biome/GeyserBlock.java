/*
 * Runs a vent that alternates between dormant and erupting using only scheduled ticks, with the
 * phase stored in the ERUPTING and PULSE block-state properties. onPlace queues the first tick
 * after a random rest. Each tick then does one of three things: it seals the vent when something
 * solid or fluid sits above, it arms an eruption, or it runs one pulse through erupt and queues
 * the next. erupt lifts entities in the column and sends particles and sounds from the server,
 * while animateTick adds client-side particles chosen by ERUPTING. randomTick requeues a vent that
 * has no tick pending.
 */
package com.sydaza.sydaza.world.biome;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A geyser vent: after a dormant gap it erupts in a series of pulses, pushing
 * entities standing in the jet upwards and scalding them on the first pulse,
 * then falls dormant again. No block entity: the whole cycle runs on scheduled
 * ticks, and the jet is a cheap AABB check.
 */
public class GeyserBlock extends Block {
    public static final MapCodec<GeyserBlock> CODEC = simpleCodec(GeyserBlock::new);

    public static final BooleanProperty ERUPTING = BooleanProperty.create("erupting");
    /**
     * Only values 0 to PULSES - 1 are ever stored, because tick resets to 0 instead of writing
     * PULSES.
     */
    public static final IntegerProperty PULSE = IntegerProperty.create("pulse", 0, 15);

    /**
     * This must stay at most 16 so that the largest stored value, PULSES - 1, fits within PULSE's
     * range of 0 to 15.
     */
    private static final int PULSES = 14;     // ~1.4 s at 2-tick steps
    private static final int PULSE_TICKS = 2;
    private static final double JET_HEIGHT = 3.5;
    /**
     * A floor on vertical speed, not a fixed value: entities already rising faster keep their own
     * speed.
     */
    private static final double LAUNCH_SPEED = 0.78;

    public GeyserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(ERUPTING, false)
            .setValue(PULSE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ERUPTING, PULSE);
    }

    /** The dormant gap: 4-12 s. */
    public static int restTicks(RandomSource random) {
        // nextInt(160) yields 0 to 159, so the rest lasts 80 to 239 ticks.
        return 80 + random.nextInt(160);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The state changes that tick makes keep the same block, so this guard stops them from
        // queuing extra rest ticks.
        if (!level.isClientSide && !oldState.is(this)) {
            level.scheduleTick(pos, this, restTicks(level.random));
        }
    }

    // Random ticks drive the watchdog below.
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    /** The watchdog: a vent that has lost its pending tick gets a new one. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This checks only whether any tick is pending for this block, and the replacement comes
        // after 20 to 79 ticks.
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, 20 + random.nextInt(60));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos vent = pos.above();
        // Blocks without a collision shape, such as air, do not count as a roof.
        boolean blocked = !level.getBlockState(vent).getCollisionShape(level, vent).isEmpty()
            || !level.getFluidState(vent).isEmpty();
        if (blocked) {
            // a roof (or water) seals the conduit: dormant, then look again
            if (state.getValue(ERUPTING)) {
                // The state is written only when an eruption is under way, so an already dormant
                // vent causes no block update.
                level.setBlock(pos, state.setValue(ERUPTING, false).setValue(PULSE, 0), Block.UPDATE_ALL);
            }
            level.scheduleTick(pos, this, restTicks(random));
            return;
        }
        if (!state.getValue(ERUPTING)) {
            // The first tick after a rest only arms the eruption; pulse 0 runs one PULSE_TICKS
            // step later.
            level.setBlock(pos, state.setValue(ERUPTING, true).setValue(PULSE, 0), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2F, 0.5F + random.nextFloat() * 0.2F);
            level.playSound(null, pos, SoundEvents.LAVA_AMBIENT, SoundSource.BLOCKS, 0.8F, 0.7F);
            level.scheduleTick(pos, this, PULSE_TICKS);
            return;
        }
        int pulse = state.getValue(PULSE);
        erupt(level, pos, random, pulse);
        // For example, pulses 0 through 13 each call erupt; at pulse 13, 13 + 1 >= 14, so the vent
        // resets and rests.
        if (pulse + 1 >= PULSES) {
            level.setBlock(pos, state.setValue(ERUPTING, false).setValue(PULSE, 0), Block.UPDATE_ALL);
            level.scheduleTick(pos, this, restTicks(random));
        } else {
            // Pulse steps use UPDATE_CLIENTS and skip neighbour updates; only the ERUPTING
            // transitions use UPDATE_ALL.
            level.setBlock(pos, state.setValue(PULSE, pulse + 1), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, PULSE_TICKS);
        }
    }

    private static void erupt(ServerLevel level, BlockPos pos, RandomSource random, int pulse) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.0;
        double z = pos.getZ() + 0.5;

        // the jet: a 3.5-block column above the vent
        AABB jet = new AABB(pos.getX() - 0.2, y, pos.getZ() - 0.2,
            pos.getX() + 1.2, y + JET_HEIGHT, pos.getZ() + 1.2);
        // The box overhangs the block by 0.2 on each side, giving a 1.4 by 1.4 footprint that is
        // 3.5 tall.
        for (Entity entity : level.getEntitiesOfClass(Entity.class, jet, GeyserBlock::isPushable)) {
            Vec3 motion = entity.getDeltaMovement();
            // Horizontal motion is damped to 60% each pulse, so entities stay centred in the jet
            // while they rise.
            entity.setDeltaMovement(motion.x * 0.6, Math.max(motion.y, LAUNCH_SPEED), motion.z * 0.6);
            // This flags the entity so that its new velocity is sent to clients.
            entity.hurtMarked = true;
            // Fall distance built up before the push is cleared; the fall after the jet ends still
            // counts from there.
            entity.resetFallDistance();
            // Damage applies only on pulse 0, so an entity is scalded at most once per eruption.
            if (pulse == 0 && entity instanceof LivingEntity living && !living.fireImmune()) {
                living.hurt(level.damageSources().hotFloor(), 1.0F);
            }
        }

        // the steam cloud rising from the vent
        for (int i = 0; i < 4; i++) {
            // With a count of 0, the three offsets act as a motion vector scaled by the last
            // argument, so each cloud drifts mostly upwards.
            level.sendParticles(ParticleTypes.CLOUD,
                x + (random.nextDouble() - 0.5) * 0.5, y + random.nextDouble() * 0.5,
                z + (random.nextDouble() - 0.5) * 0.5,
                0, (random.nextDouble() - 0.5) * 0.1, 1.0, (random.nextDouble() - 0.5) * 0.1,
                0.45 + random.nextDouble() * 0.25);
        }
        // the dense core of the column
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
            x, y + 0.2, z, 0, 0.0, 1.0, 0.0, 0.12);
        if (random.nextBoolean()) {
            level.sendParticles(ParticleTypes.FLAME,
                x, y + 0.3, z, 3, 0.15, 0.6, 0.15, 0.04);
        }
        // This fires on pulses 0, 4, 8 and 12, four times per eruption.
        if (pulse % 4 == 0) {
            level.sendParticles(ParticleTypes.LAVA,
                x, y + 0.2, z, 2, 0.2, 0.2, 0.2, 0.0);
            level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS,
                1.0F, 0.6F + random.nextFloat() * 0.3F);
        }
    }

    private static boolean isPushable(Entity entity) {
        if (entity.isSpectator() || entity.noPhysics) {
            return false;
        }
        // Flying players are skipped; every other entity that passed the check above is pushed.
        return !(entity instanceof Player player) || !player.getAbilities().flying;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.05;
        double z = pos.getZ() + 0.5;
        // This runs on the client, so it reads only the synced ERUPTING flag and sends nothing to
        // the server.
        if (state.getValue(ERUPTING)) {
            for (int i = 0; i < 3; i++) {
                level.addParticle(ParticleTypes.SMALL_FLAME,
                    x + (random.nextDouble() - 0.5) * 0.6, y, z + (random.nextDouble() - 0.5) * 0.6,
                    0.0, 0.25 + random.nextDouble() * 0.2, 0.0);
            }
        } else if (random.nextInt(3) == 0) {
            // a wisp now and then: the vent is alive even at rest
            level.addParticle(ParticleTypes.SMOKE,
                x + (random.nextDouble() - 0.5) * 0.3, y, z + (random.nextDouble() - 0.5) * 0.3,
                0.0, 0.05, 0.0);
        }
    }
}
