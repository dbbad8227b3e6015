package com.sydaza.sydaza.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * The Archivist walks to the nearest lectern or bookshelf around its
 * workplace (or the workplace itself if there is none) and reads there
 * for a while, turning pages and drawing enchanting particles.
 */
public class ArchivistStudyGoal extends ColonistTaskGoal {

    @Nullable private BlockPos desk;
    /**
     * Stays null when no lectern or bookshelf is in range; the colonist then reads at the
     * workplace without particles.
     */
    @Nullable private BlockPos book;    // the thing that glows
    private int reading;

    public ArchivistStudyGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() {
        return 300;
    }

    @Override
    protected boolean plan(ServerLevel level) {
        BlockPos centre = workplace(level);
        book = null;
        double best = Double.MAX_VALUE;

        // bookshelves count as a little farther away, so a lectern is preferred
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-8, -2, -8), centre.offset(8, 3, 8))) {
            // Unloaded positions are skipped, not read.
            if (level.isLoaded(pos) && (level.getBlockState(pos).is(Blocks.LECTERN)
                    || level.getBlockState(pos).is(Blocks.BOOKSHELF))) {
                // The +9 is added to a squared distance: a bookshelf at distSqr 4 scores 13 and
                // loses to a lectern at distSqr 9.
                double distance = pos.distSqr(centre)
                        + (level.getBlockState(pos).is(Blocks.LECTERN) ? 0 : 9);
                if (distance < best) {
                    best = distance;
                    // betweenClosed hands out one reused mutable position, so the winner must be
                    // copied.
                    book = pos.immutable();
                }
            }
        }
        desk = book != null ? book : centre;
        reading = 0;
        return true;
    }

    @Override
    protected void work(ServerLevel level) {
        if (desk == null) {
            done = true;
            return;
        }
        if (!approach(desk, 2.2, 0.8)) {
            return;
        }
        lookAt(desk);
        reading++;

        // Fires on reading ticks 1, 41, 81, …; "cast" falls on 1, 81 and 161, "gesture" on 41, 121
        // and 181.
        if (reading % 40 == 1) {
            mob.triggerAnim("action", reading % 80 == 1 ? "cast" : "gesture");
            level.playSound(null, mob.blockPosition(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.NEUTRAL, 0.8F, 1.0F);
        }
        if (book != null && reading % 10 == 0) {
            level.sendParticles(ParticleTypes.ENCHANT,
                    book.getX() + 0.5, book.getY() + 1.2, book.getZ() + 0.5,
                    4, 0.4, 0.3, 0.4, 0.4);
        }
        // The session lasts 201 ticks of reading at the desk, not counting the walk there.
        if (reading > 200) {
            done = true;
        }
    }
}
