/*
 * The goal walks a mob to the block south of its marked forge, and once it is within 1.5 blocks,
 * the mob faces the forge and strikes with anvil sound and sparks every 12 ticks. canUse needs a
 * marked forge, no rest, no target, no trading, morale that allows work, and a 1-in-60 roll. A run
 * lasts 100 to 199 ticks and ends early on a target or rest time.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.dev.ColonyMorale;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The smith hammers at the marked anvil for a while, with sound and sparks.
 * Only runs when a forge is marked.
 */
public class SmithForgeGoal extends Goal {
    private final MycilianEntity mob;
    private int ticks;
    private int duration;

    public SmithForgeGoal(MycilianEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getForgePos() != null
                && !mob.isResting()
                && !mob.shouldRestNow()
                && mob.getTarget() == null
                && !mob.isTrading()
                && mob.getRandom().nextInt(60) == 0
                && ColonyMorale.works(mob);
    }

    @Override
    public boolean canContinueToUse() {
        return ticks < duration && mob.getTarget() == null && !mob.shouldRestNow();
    }

    @Override
    public void start() {
        ticks = 0;
        // With nextInt(100) returning 0 to 99, a run lasts 100 to 199 ticks before
        // canContinueToUse fails.
        duration = 100 + mob.getRandom().nextInt(100);
        goToAnvil();
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        ticks++;
        BlockPos forge = mob.getForgePos();
        if (forge == null) return;
        Vec3 toAnvil = Vec3.atBottomCenterOf(forge.south());
        // 2.25 is 1.5 squared, because distanceToSqr compares squared distances.
        if (mob.distanceToSqr(toAnvil) > 2.25) {
            // The path is sent again only after the previous one finishes, so the mob is not
            // re-pathed every tick.
            if (mob.getNavigation().isDone()) goToAnvil();
            return;
        }
        mob.getLookControl().setLookAt(forge.getX() + 0.5, forge.getY() + 0.5, forge.getZ() + 0.5);
        // ticks also counts walking time, so a 100-tick run strikes at most eight times.
        if (ticks % 12 == 0 && mob.level() instanceof ServerLevel level) {
            mob.swing(InteractionHand.MAIN_HAND);
            level.playSound(null, forge, SoundEvents.ANVIL_PLACE, SoundSource.NEUTRAL, 0.25f, 1.6f);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    forge.getX() + 0.5, forge.getY() + 1.05, forge.getZ() + 0.5,
                    6, 0.15, 0.05, 0.15, 0.05);
        }
    }

    private void goToAnvil() {
        BlockPos forge = mob.getForgePos();
        // z + 1.5 is the centre of the block south of the forge, the same point tick measures
        // against.
        if (forge != null) mob.getNavigation().moveTo(forge.getX() + 0.5, forge.getY(), forge.getZ() + 1.5, 0.9);
    }
}
