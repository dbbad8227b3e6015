package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.colony.dev.ColonyDevState;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.colony.dev.ColonyZones;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Tends crops within a 17×5×17 box around the Farmer: harvests the faction's mature crop and
 * seeds empty spots on the faction's soil. About one time in three it instead works a colony
 * field zone (see {@link com.sydaza.sydaza.colony.dev.ColonyZones}): it harvests any
 * mature crop near the zone sign and replants it. With a known
 * {@link MycilianEntity#getSiloPos() silo}, the harvest goes into the Farmer's inventory.
 */
public class FarmerTendCropsGoal extends Goal {

    private static final int RANGE_XZ = 8;
    private static final int RANGE_Y = 2;
    /** Ticks before a task is abandoned (10 s); zone tasks get twice as long. */
    private static final int GIVE_UP_TICKS = 200;

    private final MycilianEntity mob;
    @Nullable
    private BlockPos target;
    /** false = seed the spot, true = harvest a mature crop. */
    private boolean harvest;
    /** The current target comes from a colony field zone: any mature crop qualifies. */
    private boolean inZone;
    private int cooldown;
    private int ticksOnTask;

    public FarmerTendCropsGoal(MycilianEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || mob.isTrading()) return false;
        // The cooldown only counts down on calls that get past the target and trading check.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // At most one search every 2-4 s.
        cooldown = 40 + mob.getRandom().nextInt(40);
        // Zone work is tried first. The local scan runs only when no zone job is chosen.
        return ColonyMorale.works(mob) && (findZoneWork() || findWork());
    }

    @Override
    public boolean canContinueToUse() {
        // Zone tasks get 400 ticks.
        return target != null && mob.getTarget() == null && ticksOnTask < (inZone ? GIVE_UP_TICKS * 2 : GIVE_UP_TICKS);
    }

    @Override
    public void start() {
        ticksOnTask = 0;
        moveToTarget();
    }

    @Override
    public void stop() {
        target = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (target == null) return;
        ticksOnTask++;
        if (mob.distanceToSqr(Vec3.atCenterOf(target)) <= 2.5 * 2.5) {
            work();
            // Clearing the target makes canContinueToUse fail, so the goal ends after each job.
            target = null;
        } else if (mob.getNavigation().isDone()) {
            moveToTarget();
        }
    }

    private void moveToTarget() {
        if (target != null) {
            mob.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1.0);
        }
    }

    private void work() {
        Level level = mob.level();
        if (inZone) {
            workZone(level);
            return;
        }
        FactionStyle style = FactionStyle.of(mob.getFaction());
        BlockState state = level.getBlockState(target);
        mob.swing(InteractionHand.MAIN_HAND);
        if (harvest) {
            if (isMature(style, state)) harvest(level, state);
        } else if (state.isAir() && style.cropAt(0).canSurvive(level, target)) {
            level.setBlock(target, style.cropAt(0), 3);
        }
    }

    /** With a known silo the drops go into the inventory (overflow pops at the block); otherwise they drop. */
    private void harvest(Level level, BlockState state) {
        if (mob.getSiloPos() == null || !(level instanceof ServerLevel sl)) {
            level.destroyBlock(target, true, mob);
            return;
        }
        // Drops are computed from the state before the block is broken. The tool is empty.
        List<ItemStack> drops = Block.getDrops(state, sl, target, level.getBlockEntity(target), mob,
                ItemStack.EMPTY);
        // The block is broken without drops, so the collected drops are not duplicated in the
        // world.
        level.destroyBlock(target, false, mob);
        for (ItemStack drop : drops) {
            ItemStack remainder = mob.getInventory().addItem(drop);
            if (!remainder.isEmpty()) Block.popResource(level, target, remainder);
        }
    }

    /** True when the block is the faction's crop at its maximum age. */
    private static boolean isMature(FactionStyle style, BlockState state) {
        // The local scan harvests only the faction's own crop. Zone work accepts any CropBlock.
        if (!state.is(style.cropBlock())) return false;
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    /**
     * About one time in three: pick a random field zone sign of the colony and target the mature
     * crop nearest to the Farmer around it.
     */
    private boolean findZoneWork() {
        // Reset first so a failed zone search leaves the local-scan mode.
        inZone = false;
        // This runs one time in three, and only if the grief check allows block changes.
        if (!(mob.level() instanceof ServerLevel sl) || mob.getRandom().nextInt(3) != 0
                || !EventHooks.canEntityGrief(sl, mob)) return false;
        ColonySavedData.Colony colony = ColonyMorale.colonyOf(sl, mob);
        if (colony == null) return false;
        BlockPos sign = ColonyZones.random(sl, colony, ColonyDevState.ZoneType.FIELD, mob.getRandom());
        if (sign == null) return false;
        // The box is 11×5×11 around the sign.
        final int r = 5, data = 2;
        // If any of the box is unloaded, no zone job is taken.
        if (!sl.hasChunksAt(sign.offset(-r, -data, -r), sign.offset(r, data, r))) return false;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(sign.offset(-r, -data, -r), sign.offset(r, data, r))) {
            BlockState state = sl.getBlockState(pos);
            if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
                // The distance is to the Farmer, not to the sign.
                double dist = pos.distSqr(mob.blockPosition());
                if (dist < bestDist) {
                    bestDist = dist;
                    best = pos.immutable();
                }
            }
        }
        if (best == null) return false;
        target = best;
        harvest = true;
        inZone = true;
        return true;
    }

    /** Harvest the mature crop and replant one seed in place, putting the rest into the inventory. */
    private void workZone(Level level) {
        BlockState state = level.getBlockState(target);
        if (!(state.getBlock() instanceof CropBlock crop)) return;
        // The crop may have changed or been harvested while the Farmer walked.
        if (!crop.isMaxAge(state) || !(level instanceof ServerLevel sl)) return;

        mob.swing(InteractionHand.MAIN_HAND);
        List<ItemStack> drops = Block.getDrops(state, sl, target, level.getBlockEntity(target), mob,
                ItemStack.EMPTY);
        // The crop's clone item is the item it is planted from.
        ItemStack seed = crop.getCloneItemStack(level, target, state);
        boolean replanted = false;
        // Breaking first leaves the spot empty for the age-0 state placed below.
        level.destroyBlock(target, false, mob);
        for (ItemStack drop : drops) {
            // Replant once, using one seed from the drops.
            if (!replanted && !seed.isEmpty() && drop.is(seed.getItem()) && crop.getStateForAge(0).canSurvive(level, target)) {
                level.setBlock(target, crop.getStateForAge(0), 3);
                // The seed comes out of the drop itself, and the rest of that stack still goes to
                // the inventory.
                drop.shrink(1);
                replanted = true;
            }
            if (!drop.isEmpty()) {
                ItemStack remainder = mob.getInventory().addItem(drop);
                if (!remainder.isEmpty()) Block.popResource(level, target, remainder);
            }
        }
    }

    /** Scan the area for the nearest job: a mature crop (harvest) or a seedable spot (seed). */
    private boolean findWork() {
        inZone = false;
        Level level = mob.level();
        FactionStyle style = FactionStyle.of(mob.getFaction());
        BlockPos center = mob.blockPosition();
        BlockPos best = null;
        boolean bestHarvest = false;
        double bestDist = Double.MAX_VALUE;
        // 17×5×17, 1445 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-RANGE_XZ, -RANGE_Y, -RANGE_XZ),
                center.offset(RANGE_XZ, RANGE_Y, RANGE_XZ))) {
            BlockState state = level.getBlockState(pos);
            boolean needsHarvest;
            if (isMature(style, state)) {
                needsHarvest = true;
            } else if (state.isAir() && level.getBlockState(pos.below()).is(style.soil().getBlock())
                    && style.cropAt(0).canSurvive(level, pos)) {
                needsHarvest = false;
            } else {
                continue;
            }
            double dist = pos.distSqr(center);
            // Harvest and seed jobs rank by distance alone. Ties keep the first found.
            if (dist < bestDist) {
                bestDist = dist;
                best = pos.immutable();
                bestHarvest = needsHarvest;
            }
        }
        if (best == null) return false;
        target = best;
        harvest = bestHarvest;
        return true;
    }
}
