package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.bosses.AbstractBossEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Le pilleur et sa pioche : quand il piétine deux secondes sans atteindre sa cible, il creuse
 * vers elle le bloc qui lui barre la route (à hauteur de tête, puis de pieds ; au plafond ou
 * au sol si elle est plus haut ou plus bas). Terrain naturel seulement — jamais un bloc posé
 * ni un bâtiment — et seulement si mobGriefing le permet. Sans drapeau : il tourne à côté du
 * corps-à-corps, qui garde la marche.
 */
public class IgneenRaiderGoal extends Goal {

    private final IgneenEntity raider;
    @Nullable
    private Vec3 lastCheck;
    private int stuckTicks;
    @Nullable
    private BlockPos mining;
    private int mineTicks;

    public IgneenRaiderGoal(IgneenEntity raider) {
        this.raider = raider;
        setFlags(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = raider.getTarget();
        return target != null && target.isAlive() && raider.level() instanceof ServerLevel level
                && EventHooks.canEntityGrief(level, raider);
    }

    @Override
    public void stop() {
        lastCheck = null;
        stuckTicks = 0;
        if (mining != null) {
            raider.level().destroyBlockProgress(raider.getId(), mining, -1);
        }
        mining = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = raider.getTarget();
        if (target == null || !(raider.level() instanceof ServerLevel level)) {
            return;
        }
        if (raider.tickCount % 20 == 0) {
            // Moins d'un bloc parcouru en une seconde, hors d'allonge : il piétine.
            boolean moved = lastCheck == null || raider.position().distanceToSqr(lastCheck) > 1.0D;
            lastCheck = raider.position();
            stuckTicks = moved || raider.distanceToSqr(target) < 4.0D ? 0 : stuckTicks + 20;
        }
        if (mining != null) {
            BlockState state = level.getBlockState(mining);
            if (!AbstractBossEntity.canSmash(level, mining, state)) {
                mining = null;
                return;
            }
            if (mineTicks % 5 == 0) {
                // Chaque coup de pioche joue l'animation « mine ».
                raider.swing(InteractionHand.MAIN_HAND);
                level.destroyBlockProgress(raider.getId(), mining, 9 - Math.min(9, mineTicks / 5));
            }
            if (--mineTicks <= 0) {
                level.destroyBlockProgress(raider.getId(), mining, -1);
                if (CommonHooks.canEntityDestroy(level, mining, raider)) {
                    level.destroyBlock(mining, true, raider);
                }
                mining = null;
                stuckTicks = 0;
            }
            return;
        }
        if (stuckTicks >= 40) {
            mining = pickBlock(level, target);
            if (mining != null) {
                // Dix ticks de plus par point de dureté, entre 20 et 60 ticks.
                float hardness = level.getBlockState(mining).getDestroySpeed(level, mining);
                mineTicks = Math.max(20, Math.min(60, 20 + (int) (hardness * 10.0F)));
            }
        }
    }

    /** Le premier bloc creusable sur le chemin de la cible, ou null. */
    @Nullable
    private BlockPos pickBlock(ServerLevel level, LivingEntity target) {
        BlockPos feet = raider.blockPosition();
        Direction toward = Direction.getNearest(target.getX() - raider.getX(), 0.0D, target.getZ() - raider.getZ());
        BlockPos ahead = feet.relative(toward);
        double rise = target.getY() - raider.getY();
        BlockPos[] candidates = rise > 1.5D
                ? new BlockPos[]{feet.above(2), ahead.above(), ahead}
                : rise < -1.5D
                ? new BlockPos[]{ahead.above(), ahead, ahead.below()}
                : new BlockPos[]{ahead.above(), ahead};
        for (BlockPos pos : candidates) {
            BlockState state = level.getBlockState(pos);
            if (!state.getCollisionShape(level, pos).isEmpty() && AbstractBossEntity.canSmash(level, pos, state)) {
                return pos;
            }
        }
        return null;
    }
}
