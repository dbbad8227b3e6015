package com.sydaza.sydaza.creatures;

import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.item.ItemStack;

/**
 * TemptGoal qui rend le mob persistant dès qu'il se met à suivre le joueur.
 */
public class LivestockTemptGoal extends TemptGoal {

    public LivestockTemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items) {
        // false: the mob is not scared off by the player's sudden movements.
        super(mob, speedModifier, items, false);
    }

    @Override
    public void start() {
        super.start();
        // Once it starts following the bait, it no longer despawns.
        this.mob.setPersistenceRequired();
    }
}
