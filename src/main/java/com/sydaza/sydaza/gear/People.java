/*
 * Maps an entity to the faction it belongs to. A colonist reports its own faction, Igneen and
 * Forge Lord entities count as Igneen, and the Spore Queen counts as Mycilian; any other entity
 * has no faction.
 */
package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Le camp d'une entité, ou {@code null} si elle n'en a pas.
 */
final class People {

    private People() {
    }

    @Nullable
    static Faction of(@Nullable Entity entity) {
        // A null entity fails every instanceof test below and so falls through to the null result.
        if (entity instanceof MycilianEntity colonist) {
            return colonist.getFaction();
        }
        if (entity instanceof IgneenEntity || entity instanceof ForgeLordEntity) {
            return Faction.IGNEEN;
        }
        if (entity instanceof SporeQueenEntity) {
            return Faction.MYCILIAN;
        }
        return null;
    }
}
