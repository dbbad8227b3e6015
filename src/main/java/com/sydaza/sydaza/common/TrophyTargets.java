package com.sydaza.sydaza.common;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

/**
 * Notion de cible ennemie côté serveur.
 */
public final class TrophyTargets {

    private TrophyTargets() {
    }

    /** Vrai si {@code entity} est une cible ennemie du porteur de l'arme. */
    public static boolean isFoe(Player wielder, LivingEntity entity) {
        // Only a living entity other than the wielder, and not a spectator, can be a foe.
        if (entity == wielder || !entity.isAlive() || entity.isSpectator()) {
            return false;
        }
        if (entity instanceof Player) {
            return false; // jamais un autre joueur
        }
        // Any mob targeting the wielder counts as a foe. This runs before the faction and villager
        // rules, so even a tamed animal or golem attacking the wielder qualifies.
        if (entity instanceof Mob mob
                && mob.getTarget() == wielder) {
            return true;
        }
        // Mycilien : pillard, ou sauvage d'une faction à faible réputation.
        if (entity instanceof MycilianEntity colonist) {
            // A raider tag overrides reputation. A wild colonist is a foe only while reputation
            // with its own faction is strictly below 20, so 19 is a foe and 20 is not.
            return colonist.getTags().contains("mycilian_raider")
                    || (colonist.isWild()
                        && MycilianReputation.get(wielder, colonist.getFaction()) < 20);
        }
        // Every igneen is judged by IGNEEN reputation alone, wild or not.
        if (entity instanceof IgneenEntity) {
            return MycilianReputation.get(wielder, Faction.IGNEEN) < 20;
        }
        // Villageois, golems et créatures apprivoisées ne sont jamais ennemis.
        if (entity instanceof AbstractVillager
                || entity instanceof AbstractGolem
                || (entity instanceof OwnableEntity ownable
                        && ownable.getOwnerUUID() != null)) {
            return false;
        }
        // Whatever no earlier rule caught is a foe only if it implements Enemy.
        return entity instanceof Enemy;
    }
}
