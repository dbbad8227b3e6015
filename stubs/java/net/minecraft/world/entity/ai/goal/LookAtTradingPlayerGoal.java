// Stand-in for Minecraft 1.21.1's LookAtTradingPlayerGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class LookAtTradingPlayerGoal extends LookAtPlayerGoal {
    private final AbstractVillager villager;

    public LookAtTradingPlayerGoal(AbstractVillager villager) {
        super(villager, Player.class, 8.0F);
        this.villager = villager;
    }

    @Override
    public boolean canUse() {
        if (villager.isTrading()) {
            lookAt = villager.getTradingPlayer();
            return true;
        }
        return false;
    }
}
