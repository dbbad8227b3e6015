// Stand-in for Minecraft 1.21.1's HurtByTargetGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;
    @Nullable
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        // Lacks the real goal's refusal to strike back at players when the universalAnger game
        // rule is on.
        if (mob.getLastHurtByMobTimestamp() == timestamp || attacker == null) return false;
        for (Class<?> c : toIgnoreDamage) {
            if (c.isAssignableFrom(attacker.getClass())) return false;
        }
        return canAttack(attacker) || attacker.isAlive() && mob.canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        AABB box = AABB.unitCubeFromLowerCorner(mob.position()).inflate(range, 10.0, range);
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null) return;
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), box, e -> true)) {
            // Unlike the real goal, a tame mob also alerts neighbours that have a different owner.
            if (other == mob || other.getTarget() != null || other.isAlliedTo(attacker)) continue;
            boolean ignored = false;
            if (toIgnoreAlert != null) {
                for (Class<?> c : toIgnoreAlert) ignored |= c == other.getClass();
            }
            if (!ignored) alertOther(other, attacker);
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
