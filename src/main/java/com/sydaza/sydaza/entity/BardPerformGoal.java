package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The Bard walks to its stage (its workplace, or an open spot in the
 * colony) and plays its faction's tune twice through. Afterwards the
 * colony records the show and nearby colonists of the same faction
 * get a short regeneration.
 */
public class BardPerformGoal extends ColonistTaskGoal {

    // a phrase each: pitches in half steps, -1 for a rest
    private static final int[] SPORE_TUNE = {
            12, 16, 19, 24, -1, 19, 16, 14,
            12, -1, 14, 16, 19, 16, 14, 12,
            -1, -1, 7, 12, 16, 12};
    /**
     * Both tunes are 22 entries long.
     */
    private static final int[] EMBER_TUNE = {
            6, -1, 6, 9, -1, 11, 9, 6,
            -1, 4, 6, -1, 6, 9, 11, 13,
            11, 9, -1, 6, -1, 6};
    /**
     * A full show is 22 notes × 2 passes × 7 ticks = 308 ticks at the stage.
     */
    private static final int STEP = 7;   // ticks per note

    @Nullable private BlockPos stage;
    private int note;

    public BardPerformGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() {
        return 1600;
    }

    @Override
    protected int giveUpAfter() {
        // Long enough for a show played from where the bard stands, begun at tick 300.
        return 300 + 2 * 22 * STEP + STEP;
    }

    @Override
    protected boolean plan(ServerLevel level) {
        ColonySavedData.Colony colony = colony(level);
        if (colony == null) {
            return false;
        }
        // The registered workplace wins; if neither source yields a stage, work ends at once.
        this.stage = colony.dev.work.containsKey(ColonistRole.BARD)
                ? colony.dev.work.get(ColonistRole.BARD)
                : ColonyBuilder.openSpot(level, colony, mob.getRandom());
        this.note = 0;
        return true;
    }

    @Override
    protected void work(ServerLevel level) {
        if (stage == null) {
            done = true;
            return;
        }
        if (!approach(stage, 1.8, 0.9)) {
            // The bard keeps walking until the shared tick counter reaches 300, then plays
            // wherever it stands.
            if (ticks < 300) {
                return;
            }
            // could not reach the stage: play from wherever we stand
        }
        mob.getNavigation().stop();
        boolean spore = mob.getFaction() == Faction.MYCILIAN;
        int[] tune = spore ? SPORE_TUNE : EMBER_TUNE;

        // Notes advance only on ticks divisible by STEP, so the tempo depends on the shared
        // counter, not on note.
        if (ticks % STEP == 0) {
            // Wrapping on the tune length makes the second pass replay the phrase.
            int pitch = tune[note % tune.length];
            if (pitch >= 0) {
                // Spore voices with chimes and flute; Ember with drum and didgeridoo
                Holder<SoundEvent> instrument = spore
                        ? (note % 4 == 3 ? SoundEvents.NOTE_BLOCK_CHIME : SoundEvents.NOTE_BLOCK_FLUTE)
                        : (note % 4 == 3 ? SoundEvents.NOTE_BLOCK_BASEDRUM : SoundEvents.NOTE_BLOCK_DIDGERIDOO);
                // half steps around 12 onto a 0.5..2.0 playback pitch
                float p = (float) Math.pow(2.0, (pitch - 12) / 12.0);
                level.playSound(null, mob.blockPosition(), instrument.value(),
                        SoundSource.RECORDS, 1.6F, p);
                // With a count of 0 the x offset goes to the particle itself instead of scattering
                // it, so each note's colour follows its pitch.
                level.sendParticles(ParticleTypes.NOTE,
                        mob.getX(), mob.getY() + 2.1, mob.getZ(),
                        0, pitch / 24.0, 0.0, 0.0, 1.0);
            }
            // Rests count as notes here, so a gesture comes every 8 steps whether or not anything
            // sounds.
            if (note % 8 == 0) {
                mob.triggerAnim("action", "gesture");
            }
            note++;
        }

        // 44 steps with these tunes; the reward comes only after the last step.
        if (note >= tune.length * 2) {          // the phrase twice through
            ColonySavedData.Colony colony = colony(level);
            if (colony != null) {
                colony.dev.lastShow = level.getGameTime();
                // Marked dirty so the new lastShow is written with the saved data.
                ColonySavedData.get(level).setDirty();
            }
            // the audience: a short regeneration for those who listened
            List<MycilianEntity> listeners = level.getEntitiesOfClass(MycilianEntity.class,
                    new AABB(mob.blockPosition()).inflate(12),
                    e -> e.isAlive() && !e.isWild() && e.getFaction() == mob.getFaction());
            for (MycilianEntity listener : listeners) {
                listener.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
            }
            done = true;
        }
    }
}
