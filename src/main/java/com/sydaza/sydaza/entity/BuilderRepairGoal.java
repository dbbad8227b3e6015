/*
 * Sends a builder on one job per planned visit: the next structure repair ColonyRepairs offers, or
 * else the first loaded archer tower under LOW_STOCK arrows, looked at only when Storage holds
 * arrows. plan stores the colony and the chosen repair or tower; work walks within 3.5 blocks,
 * hammers for 30 calls in range, then performs the repair or moves arrows into the tower, and ends
 * the visit.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ArcherTowerBlockEntity;
import com.sydaza.sydaza.colony.dev.ColonyDevState;
import com.sydaza.sydaza.colony.dev.ColonyRepairs;
import com.sydaza.sydaza.colony.dev.ColonyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Builders repair the colony: pending structure repairs first, then
 * Archer Towers running low on arrows, restocked from Storage.
 *
 * One planned visit per pass: choose the job, walk over, hammer for
 * a short while, then carry out the repair or restock.
 */
public class BuilderRepairGoal extends ColonistTaskGoal {

    private static final int LOW_STOCK = 32;   // a tower below this asks for arrows
    private static final int CARRY = 32;       // at most this many per visit

    @Nullable private ColonyDevState.Repair repair;
    @Nullable private BlockPos tower;
    private int hammering;
    /**
     * Colony found by plan, stored even when null so work ends at once.
     */
    @Nullable private ColonySavedData.Colony planned;

    public BuilderRepairGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() {
        return 40;
    }

    @Override
    protected boolean plan(ServerLevel level) {
        repair = null;
        tower = null;
        // Reset first so a failed plan leaves no target from an earlier visit.
        hammering = 0;

        ColonySavedData.Colony colony = colony(level);
        this.planned = colony;
        if (colony == null) {
            return false;
        }

        // structure repairs come first
        repair = ColonyRepairs.next(level, colony, mob.blockPosition());
        if (repair != null) {
            return true;
        }

        // towers only if Storage holds arrows to carry
        if (ColonyStorage.count(level, colony, s -> s.is(Items.ARROW)) <= 0) {
            return false;
        }
        for (BlockPos pos : colony.dev.towers) {
            if (level.isLoaded(pos)
                    && level.getBlockEntity(pos) instanceof ArcherTowerBlockEntity stock
                    && stock.arrows() < LOW_STOCK) {
                // The first loaded tower below LOW_STOCK in the towers collection's order is
                // chosen.
                this.tower = pos;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void work(ServerLevel level) {
        if (planned == null) {
            done = true;
            return;
        }
        BlockPos target = repair != null ? repair.pos : tower;
        if (target == null) {
            done = true;
            return;
        }
        if (!approach(target, 3.5, 1.0)) {
            // Once ticks passes giveUpAfter() minus 2 and the repair site is still out of reach,
            // that repair's tries count goes up.
            if (ticks > giveUpAfter() - 2 && repair != null) {
                repair.tries++;
            }
            return;
        }

        lookAt(target);
        // Counts only calls spent in range; sounds play at 10, 20 and 30, and the job is carried
        // out at 30.
        hammering++;
        if (hammering % 10 == 0) {
            mob.triggerAnim("action", "hammer");
            level.playSound(null, target, SoundEvents.WOOD_HIT, SoundSource.NEUTRAL, 0.6F, 1.0F);
        }
        if (hammering < 30) {
            return;
        }

        ColonySavedData.Colony colony = colony(level);
        if (colony == null) {
            done = true;
            return;
        }
        ColonySavedData data = ColonySavedData.get(level);

        if (repair != null) {
            ColonyRepairs.perform(level, data, colony, repair, mob);
        } else if (level.getBlockEntity(tower) instanceof ArcherTowerBlockEntity stock) {
            // Room is capped by CARRY and the 256 limit: a tower with 240 arrows takes 16, and if
            // Storage holds only 10, then 10 are moved.
            int room = Math.min(CARRY, 256 - stock.arrows());
            int have = ColonyStorage.count(level, colony, s -> s.is(Items.ARROW));
            int moved = Math.min(room, have);
            if (moved > 0 && ColonyStorage.take(level, colony, Items.ARROW, moved)) {
                stock.addArrows(moved);
                level.playSound(null, tower, SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                        SoundSource.BLOCKS, 0.8F, 1.1F);
            }
        }
        // The visit ends even when the tower's block entity is gone or nothing moved.
        done = true;
    }
}
