/*
 * Keeps a tower-archer colonist on its home block and shoots at enemies from there, for as long as
 * ArcherTowers counts it as a tower archer and it has a home. Each tick first pulls the mob back
 * to its post. It then counts down the reload and rescans for a target every 10 ticks through
 * findTarget. It fires through shoot only when the reload is spent, the target is in sight and the
 * tower gives up an arrow.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.dev.ArcherTowerBlockEntity;
import com.sydaza.sydaza.colony.dev.ArcherTowers;
import com.sydaza.sydaza.colony.dev.DefenseTargets;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Fires from a tower post while the colonist is a tower archer. HOLDS the post:
 * never leaves the tower (rubber-bands home).
 */
public class TowerArcherGoal extends Goal {

    /**
     * Search and shooting radius in blocks; findTarget compares squared distances against RANGE *
     * RANGE = 576.
     */
    private static final double RANGE = 24.0;
    private static final int RELOAD = 25; // ticks between shots

    private final MycilianEntity mob;
    @Nullable private LivingEntity target;
    /**
     * reload counts ticks until the next shot; scan counts ticks until the next search and starts
     * at 0, so the first tick searches.
     */
    private int reload;
    private int scan;

    public TowerArcherGoal(MycilianEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return ArcherTowers.isTowerArcher(mob) && mob.getHome() != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Checked again each tick, so the goal ends as soon as the mob stops being a tower archer
        // or loses its home.
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (!(mob.level() instanceof ServerLevel level)) return;
        BlockPos post = mob.getHome();
        Vec3 spot = Vec3.atBottomCenterOf(post);

        // Hold the post: rubber-band back if displaced, else settle onto it.
        double away = mob.position().distanceToSqr(spot);
        // Squared distance: a mob more than 8 blocks away is teleported back, while one 1 to 8
        // blocks away walks back at speed 0.8 once its previous path is done.
        if (away > 8 * 8.0) {
            mob.teleportTo(spot.x, spot.y, spot.z);
        } else if (away > 1.0 && mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(spot.x, spot.y, spot.z, 0.8);
        }

        if (reload > 0) reload--;
        if (--scan <= 0) { scan = 10; target = findTarget(level); }
        if (target == null || !target.isAlive()) { target = null; return; }

        mob.getLookControl().setLookAt(target, 30f, 30f);
        if (reload <= 0 && mob.hasLineOfSight(target)) {
            ArcherTowerBlockEntity tower = ArcherTowers.towerEntity(mob);
            if (tower != null && tower.useArrow()) shoot(level, target);
            // The reload restarts even when the tower is missing or has no arrow, so an empty
            // tower is tried again every 25 ticks.
            reload = RELOAD;
        }
    }

    private @Nullable LivingEntity findTarget(ServerLevel level) {
        // Keeps the current target if it is still a live enemy in range and in sight; otherwise
        // takes the nearest visible enemy in a box that reaches 24 blocks sideways and 12 blocks
        // up or down.
        LivingEntity cur = mob.getTarget();
        if (cur != null && cur.isAlive() && DefenseTargets.isEnemy(mob.getFaction(), cur)
                && mob.distanceToSqr(cur) <= RANGE * RANGE && mob.hasLineOfSight(cur)) return cur;
        LivingEntity best = null;
        // Starting at RANGE squared with a strict less-than drops anything beyond 24 blocks, even
        // inside the corners of the box.
        double bd = RANGE * RANGE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(RANGE, 12, RANGE),
                c -> c != mob && DefenseTargets.isEnemy(mob.getFaction(), c))) {
            double d = mob.distanceToSqr(e);
            if (d < bd && mob.hasLineOfSight(e)) { bd = d; best = e; }
        }
        return best;
    }

    private void shoot(ServerLevel level, LivingEntity target) {
        ItemStack bowStack = mob.getMainHandItem().isEmpty() ? new ItemStack(Items.BOW) : mob.getMainHandItem();
        Arrow arrow = new Arrow(level, mob, new ItemStack(Items.ARROW), bowStack);
        double dx = target.getX() - mob.getX();
        double dy = target.getY(0.3333) - arrow.getY();
        double dz = target.getZ() - mob.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Adds 0.2 of the horizontal distance as lift, so a target 20 blocks away is aimed 4
        // blocks higher; the speed is 1.7 and the spread 3.0.
        arrow.shoot(dx, dy + horiz * 0.2, dz, 1.7f, 3.0f);
        arrow.setBaseDamage(2.5);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(arrow);
        mob.triggerAnim("action", "attack"); // ranged attack cue
        // The pitch is 1 divided by a value from 0.8 to 1.2, so about 0.83 to 1.25.
        mob.playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f / (mob.getRandom().nextFloat() * 0.4f + 0.8f));
    }
}
