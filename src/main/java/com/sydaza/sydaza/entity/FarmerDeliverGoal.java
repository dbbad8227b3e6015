package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.colony.dev.ColonyStorage;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Delivery trip: carries the Farmer's inventory to its silo. A Farmer with no silo delivers to
 * its colony's Heart (or the colony center) instead; with no colony at all the goal does not run.
 */
public class FarmerDeliverGoal extends Goal {

    /** Ticks before the trip is abandoned (15 s). */
    private static final int GIVE_UP_TICKS = 300;

    private final MycilianEntity mob;
    private int ticksOnTask;
    private BlockPos silo;

    public FarmerDeliverGoal(MycilianEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null
                && !mob.isTrading()
                && !mob.getInventory().isEmpty()
                && mob.getRandom().nextInt(20) == 0
                && (silo = destination()) != null;
    }

    /** The remembered silo, or the colony Heart if the Farmer has none. */
    private BlockPos destination() {
        // A remembered silo always wins over the colony.
        if (mob.getSiloPos() != null) return mob.getSiloPos();
        if (mob.level() instanceof ServerLevel sl) {
            ColonySavedData.Colony colony = ColonyMorale.colonyOf(sl, mob);
            // The Heart is preferred, with the colony center as the fallback.
            if (colony != null) return colony.heart != null ? colony.heart : colony.center;
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        // Trading does not end a trip already under way. Only a target, an empty inventory or 300
        // ticks do.
        return mob.getTarget() == null && !mob.getInventory().isEmpty() && ticksOnTask < GIVE_UP_TICKS;
    }

    @Override
    public void start() {
        ticksOnTask = 0;
        moveToSilo();
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        ticksOnTask++;
        if (silo == null) return;
        // Deposit reach is 2.5 blocks from the block centre.
        if (mob.distanceToSqr(Vec3.atCenterOf(silo)) <= 2.5 * 2.5) {
            deposit(silo);
            // Forcing the counter to the limit ends the goal after one deposit, even if items
            // remain.
            ticksOnTask = GIVE_UP_TICKS;
        } else if (mob.getNavigation().isDone()) {
            moveToSilo();
        }
    }

    private void moveToSilo() {
        if (silo != null) {
            mob.getNavigation().moveTo(silo.getX() + 0.5, silo.getY(), silo.getZ() + 0.5, 1.0);
        }
    }

    /** Into the silo while it has room, then whatever is left into colony storage. */
    private void deposit(BlockPos silo) {
        BlockEntity be = mob.level().getBlockEntity(silo);
        if (be instanceof Container chest) {
            mob.swing(InteractionHand.MAIN_HAND);
            SimpleContainer inv = mob.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    // The hopper helper returns what did not fit. That leftover replaces the slot.
                    inv.setItem(i, HopperBlockEntity.addItem(null, chest, stack, null));
                }
            }
            // Overflow goes to the colony at the Farmer's current position, which can differ from
            // the one the destination came from. With none there, the leftovers stay in the
            // inventory.
            overflowToColonyChest();
        } else {
            mob.swing(InteractionHand.MAIN_HAND);
            // If the silo is not a container, everything goes to colony storage.
            overflowToColonyChest();
        }
    }

    /** Puts the remaining inventory into the storage of the colony the Farmer stands in. */
    private void overflowToColonyChest() {
        if (!(mob.level() instanceof ServerLevel sl)) return;
        ColonySavedData.Colony colony = ColonyHeart.colonyAt(sl, mob.blockPosition());
        if (colony == null) return;
        SimpleContainer inv = mob.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                inv.setItem(i, ColonyStorage.insert(sl, colony, stack));
            }
        }
    }
}
