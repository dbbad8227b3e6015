// Stand-in for Minecraft 1.21.1's TemptGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    @Nullable
    protected Player player;
    private int calmDown;
    private boolean isRunning;
    private final Predicate<ItemStack> items;
    private final boolean canScare;

    public TemptGoal(PathfinderMob mob, double speed, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speed;
        this.items = items;
        this.canScare = canScare;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        double range = mob.getAttributes().hasAttribute(Attributes.TEMPT_RANGE) ? mob.getAttributeValue(Attributes.TEMPT_RANGE) : 10.0;
        player = null;
        double best = range * range;
        for (Player p : mob.level().players()) {
            if (p.isSpectator() || !p.isAlive() || !shouldFollow(p)) continue;
            double d = mob.distanceToSqr(p);
            if (d < best) {
                best = d;
                player = p;
            }
        }
        return player != null;
    }

    private boolean shouldFollow(Player p) {
        return items.test(p.getMainHandItem()) || items.test(p.getOffhandItem());
    }

    @Override
    public boolean canContinueToUse() {
        // canScare is never read; when it is set, the real goal stops if a player within 6 blocks
        // moves or turns sharply, before rechecking canUse.
        return canUse();
    }

    @Override
    public void start() {
        isRunning = true;
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = reducedTickDelay(100);
        isRunning = false;
    }

    @Override
    public void tick() {
        if (player == null) return;
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }

    public boolean isRunning() {
        return isRunning;
    }
}
