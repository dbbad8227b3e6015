// Stand-in for Minecraft 1.21.1's TradeWithPlayerGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class TradeWithPlayerGoal extends Goal {
    private final AbstractVillager mob;

    public TradeWithPlayerGoal(AbstractVillager mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Lacks the real goal's refusals when the mob is off the ground or was just hurt.
        if (!mob.isAlive() || mob.isInWater()) return false;
        Player player = mob.getTradingPlayer();
        return player != null && mob.distanceToSqr(player) <= 16.0 && player.containerMenu != null;
    }

    @Override
    public void start() {
        mob.getNavigation().stop();
    }

    @Override
    public void stop() {
        mob.setTradingPlayer(null);
    }
}
