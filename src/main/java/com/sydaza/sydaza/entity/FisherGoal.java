/*
 * Picks a fishing spot near the colonist's workplace and runs one timed catch there. plan scans
 * around the workplace for the nearest still source of water, or of lava when the colonist belongs
 * to the IGNEEN faction, and records a standing block on its bank plus a random bite delay. work
 * then walks to that block, waits out the delay with casting effects and rolls a biome-weighted
 * catch. The stand, pool, waited and bite fields carry this state from plan to work, so plan must
 * run first, and work ends the task by setting done.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ColonyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Le pêcheur : la source d'eau (ou de lave pour les Ignéens) la plus
 * proche de l'atelier, la prise tirée du biome — poisson d'obsidienne
 * aux abords de la fournaise profonde, crabe de basalte et anguille de
 * magma dans le delta de braise. Attente longue, coup de filet final.
 */
public class FisherGoal extends ColonistTaskGoal {

    /**
     * Horizontal radius of the search box. With the vertical span of three below to two above the
     * workplace, plan scans a 17 by 6 by 17 block volume.
     */
    private static final int SEARCH = 8;

    @Nullable
    private BlockPos stand;
    @Nullable
    private BlockPos pool;
    /**
     * Ticks spent at the stand since arriving. Zero marks the first tick there, which plays the
     * cast.
     */
    private int waited;
    /**
     * Ticks to wait at the stand before the catch, drawn in plan from 160 to 359.
     */
    private int bite;

    public FisherGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() {
        return 300;
    }

    @Override
    protected int giveUpAfter() {
        return 700;
    }

    private boolean lava() {
        return mob.getFaction() == com.sydaza.sydaza.colony.Faction.IGNEEN;
    }

    @Override
    protected boolean plan(ServerLevel level) {
        BlockPos centre = workplace(level);
        stand = null;
        pool = null;
        double best = Double.MAX_VALUE;
        for (BlockPos candidate : BlockPos.betweenClosed(
                centre.offset(-SEARCH, -3, -SEARCH), centre.offset(SEARCH, 2, SEARCH))) {
            // A candidate must be a loaded source block of the right fluid with air above it, so
            // flowing edges and covered pools are skipped.
            if (!level.isLoaded(candidate)
                    || !level.getFluidState(candidate).isSource()
                    || !level.getFluidState(candidate).is(lava()
                        ? FluidTags.LAVA : FluidTags.WATER)
                    || !level.getBlockState(candidate.above()).isAir()) {
                continue;
            }
            // A dry, solid bank with headroom is where the line is cast
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos ground = candidate.relative(side).above();
                // The bank block needs two blocks of air above a solid, dry floor. Among every
                // bank of every pool, the one nearest the workplace by squared distance wins, and
                // a tie keeps the one found first.
                if (level.getBlockState(ground).isAir() && level.getBlockState(ground.above()).isAir()
                        && level.getBlockState(ground.below()).isSolid()
                        && level.getFluidState(ground.below()).isEmpty()) {
                    double distance = ground.distSqr(centre);
                    if (distance < best) {
                        best = distance;
                        stand = ground.immutable();
                        pool = candidate.immutable();
                    }
                }
            }
        }
        waited = 0;
        bite = 160 + mob.getRandom().nextInt(200);
        return stand != null;
    }

    @Override
    protected void work(ServerLevel level) {
        if (stand == null || pool == null) {
            done = true;
            return;
        }
        // approach returns false while the colonist is still travelling, so waited only counts
        // ticks spent at the stand.
        if (!approach(stand, 1.2, 0.9)) {
            return;
        }
        lookAt(pool);
        if (waited == 0) {
            mob.triggerAnim("action", "cast");
            level.playSound(null, mob.blockPosition(),
                    SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL, 0.5F, 0.6F);
        }
        waited++;
        if (waited % 20 == 0) {
            level.sendParticles(lava() ? ParticleTypes.SMALL_FLAME : ParticleTypes.BUBBLE,
                    pool.getX() + 0.5, pool.getY() + 0.95, pool.getZ() + 0.5, 3, 0.15, 0.05, 0.15, 0.01);
        }
        if (waited >= bite) {
            mob.triggerAnim("action", "harvest");
            level.sendParticles(lava() ? ParticleTypes.LAVA : ParticleTypes.SPLASH,
                    pool.getX() + 0.5, pool.getY() + 1.0, pool.getZ() + 0.5, 8, 0.2, 0.1, 0.2, 0.05);
            level.playSound(null, pool,
                    lava() ? SoundEvents.LAVA_POP : SoundEvents.FISHING_BOBBER_SPLASH,
                    SoundSource.NEUTRAL, 0.8F, 1.0F);
            ColonySavedData.Colony colony = colony(level);
            ItemStack catchStack = new ItemStack(catchOf(level, pool, mob.getRandom().nextInt(100)));
            // With no colony, or when storage hands back a non-empty remainder, the catch stack is
            // dropped at the stand instead.
            if (colony == null || !ColonyStorage.insert(level, colony, catchStack).isEmpty()) {
                net.minecraft.world.level.block.Block.popResource(level, stand, catchStack);
            }
            done = true;
        }
    }

    /**
     * roll runs from 0 to 99 and is tested against cumulative thresholds. In FOURNAISE_PROFONDE
     * the lava weights are 25, 2 and 10, so rolls 0–24 give poisson_obsidienne, 25–26 give
     * crabe_de_basalte, 27–36 give anguille_de_magma and 37–99 give carpe_de_lave. In
     * DELTA_DE_BRAISE the weights become 2, 25 and 25, leaving 48 rolls for carpe_de_lave. Water
     * gives cod below 35, salmon up to 59, anguille_aveugle up to 89 and tropical fish for the
     * last ten.
     */
    private net.minecraft.world.item.Item catchOf(ServerLevel level, BlockPos at, int roll) {
        if (lava()) {
            boolean furnace = level.getBiome(at).is(com.sydaza.sydaza.world.biome.ModBiomes.FOURNAISE_PROFONDE);
            boolean delta = level.getBiome(at).is(com.sydaza.sydaza.world.biome.ModBiomes.DELTA_DE_BRAISE);
            int obsidian = furnace ? 25 : 2;
            int crab = delta ? 25 : 2;
            int eel = delta ? 25 : 10;
            if (roll < obsidian) return ColonistJobs.item("poisson_obsidienne", Items.SALMON);
            if (roll < obsidian + crab) return ColonistJobs.item("crabe_de_basalte", Items.SALMON);
            if (roll < obsidian + crab + eel) return ColonistJobs.item("anguille_de_magma", Items.COD);
            return ColonistJobs.item("carpe_de_lave", Items.COD);
        }
        if (roll < 35) return Items.COD;
        if (roll < 60) return Items.SALMON;
        if (roll < 90) return ColonistJobs.item("anguille_aveugle", Items.COD);
        return Items.TROPICAL_FISH;
    }
}
