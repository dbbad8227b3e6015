package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ColonyMorale;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base commune des tâches des habitants : filet d'abandon (ne jamais rester figé
 * devant une difficulté), intervalle entre deux tâches, garde « pas de tâche si
 * déjà engagé / en repos », et petites mécaniques partagées (approche, regard).
 */
public abstract class ColonistTaskGoal extends Goal {
    protected final MycilianEntity mob;
    private int cooldown;
    protected int ticks;
    protected boolean done;

    protected ColonistTaskGoal(MycilianEntity mob) {
        this.mob = mob;
        // MOVE and LOOK make this goal exclusive with other goals that claim movement or looking.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    protected abstract int interval();

    /** Tient-on de quoi travailler (cibles, matériau, destination) ? Initialise l'état. */
    protected abstract boolean plan(ServerLevel level);

    /** Une itération de travail. */
    protected abstract void work(ServerLevel level);

    // --- réglages par métier ---
    protected int giveUpAfter() { return 400; }       // ~20 s total avant abandon
    protected boolean worksAtNight() { return false; } // vrai pour les métiers qui travaillent de nuit

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || mob.isTrading() || mob.isResting()
                || mob.isWild()) return false;
        if (!worksAtNight() && mob.shouldRestNow()) return false;
        if (!(mob.level() instanceof ServerLevel level)) return false;
        // The cooldown drains only while canUse is polled and the guards above pass.
        if (this.cooldown > 0) { this.cooldown--; return false; }
        // Reset before plan runs, so a failed plan also waits. With interval 100 this gives 50 +
        // 0..99, i.e. 50 to 149 polls; Math.max keeps the nextInt bound positive when interval is
        // 0 or less.
        this.cooldown = interval() / 2 + mob.getRandom().nextInt(Math.max(1, interval()));
        return ColonyMorale.works(mob) && plan(level);
    }

    @Override
    public boolean canContinueToUse() {
        // ticks is reset in start, so giveUpAfter bounds each run, not the goal's lifetime.
        return !this.done && mob.getTarget() == null && !mob.isTrading()
                && (worksAtNight() || !mob.shouldRestNow())
                && this.ticks < giveUpAfter();
    }

    @Override
    public void start() {
        this.ticks = 0;
        this.done = false;
    }

    @Override
    public void tick() {
        this.ticks++;
        if (mob.level() instanceof ServerLevel level) work(level);
    }

    @Override
    public void stop() {
        // Stops navigation so a finished or abandoned task does not leave the mob walking to its
        // old destination.
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticked every game tick, so ticks counts real ticks and the 400-tick give-up is about 20
        // s.
        return true;
    }

    // --- helpers partagés ---

    @Nullable
    protected ColonySavedData.Colony colony(ServerLevel level) {
        return ColonyMorale.colonyOf(level, mob);
    }

    /** Point de travail du métier, ou la maison si non défini (à défaut, la position actuelle). */
    protected BlockPos workplace(ServerLevel level) {
        var colony = colony(level);
        if (colony != null && colony.dev.work.containsKey(mob.getRole())) {
            return colony.dev.work.get(mob.getRole());
        }
        // Fallback order: the colony workplace for this role, then home, then the current
        // position.
        return mob.getHome() != null ? mob.getHome() : mob.blockPosition();
    }

    protected boolean near(BlockPos pos, double reach) {
        // Measured to the bottom centre of the block, with reach squared to match distanceToSqr.
        return mob.distanceToSqr(Vec3.atBottomCenterOf(pos)) <= reach * reach;
    }

    /** Approche d'un point ; true quand à portée de travail. Relance la nav quand elle est terminée. */
    protected boolean approach(BlockPos pos, double reach, double speed) {
        if (near(pos, reach)) {
            mob.getNavigation().stop();
            return true;
        }
        // A new path is issued only when the previous one has finished, not recomputed every tick.
        if (mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed);
        }
        return false;
    }

    protected void lookAt(BlockPos pos) {
        mob.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
