// Stand-in for Minecraft 1.21.1's OwnerHurtByTargetGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

// A tame, standing pet targets whatever last hurt its owner.
public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal pet;
    @Nullable
    private LivingEntity attacker;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal pet) {
        super(pet, false);
        this.pet = pet;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!pet.isTame() || pet.isOrderedToSit()) return false;
        LivingEntity owner = pet.getOwner();
        if (owner == null) return false;
        attacker = owner.getLastHurtByMob();
        // Skips the real goal's wantsToAttack(attacker, owner) check, which lets pet types turn
        // down some targets.
        return owner.getLastHurtByMobTimestamp() != timestamp && canAttack(attacker);
    }

    @Override
    public void start() {
        mob.setTarget(attacker);
        LivingEntity owner = pet.getOwner();
        if (owner != null) timestamp = owner.getLastHurtByMobTimestamp();
        super.start();
    }
}
