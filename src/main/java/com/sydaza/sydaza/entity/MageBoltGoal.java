package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.food.ModEffects;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Le sort du garde-mage, à la place du corps-à-corps : il approche jusqu'à voir sa cible à
 * moins de {@link #CAST_RANGE} blocs, prépare le sort (animation « cast »), puis un trait
 * frappe la cible — spores épuisantes chez les Myciliens, flamme chez les Ignéens. Les dégâts
 * suivent l'attaque du mage, renforts de raid compris.
 *
 * <p>Caravans reconnaît ce but par le nom simple de sa classe.
 */
public class MageBoltGoal extends Goal {

    private static final double CAST_RANGE = 12.0D;
    private static final int WINDUP = 10;
    /** S'ajoute à l'attaque du mage (1 pour le rôle de base). */
    private static final float BOLT_BONUS = 4.0F;

    private final MycilianEntity mage;
    @Nullable
    private LivingEntity target;
    private int windup;
    private int cooldown;

    public MageBoltGoal(MycilianEntity mage) {
        this.mage = mage;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = mage.getTarget();
        if (candidate == null || !candidate.isAlive()) {
            return false;
        }
        target = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return target != null && target.isAlive() && mage.getTarget() == target;
    }

    @Override
    public void stop() {
        target = null;
        windup = 0;
        mage.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (target == null) {
            return;
        }
        mage.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (cooldown > 0) {
            cooldown--;
        }
        if (windup > 0) {
            mage.getNavigation().stop();
            if (--windup == 0) {
                cast(target);
            }
            return;
        }
        boolean inRange = mage.distanceToSqr(target) <= CAST_RANGE * CAST_RANGE
                && mage.getSensing().hasLineOfSight(target);
        if (!inRange) {
            mage.getNavigation().moveTo(target, 1.0D);
            return;
        }
        mage.getNavigation().stop();
        if (cooldown <= 0) {
            windup = WINDUP;
            // Le geste du mage joue l'animation « cast ».
            mage.swing(InteractionHand.MAIN_HAND);
            mage.playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 0.8F, 1.4F);
        }
    }

    private void cast(LivingEntity victim) {
        cooldown = 40 + mage.getRandom().nextInt(20);
        if (!(mage.level() instanceof ServerLevel level) || !mage.getSensing().hasLineOfSight(victim)) {
            return;
        }
        boolean spores = mage.getFaction() == Faction.MYCILIAN;
        // Traînée du bout des doigts jusqu'au buste de la cible.
        Vec3 from = mage.position().add(0.0D, mage.getBbHeight() * 0.75D, 0.0D);
        Vec3 to = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D);
        Vec3 step = to.subtract(from).scale(1.0D / 16.0D);
        ParticleOptions trail = spores ? ParticleTypes.WARPED_SPORE : ParticleTypes.FLAME;
        for (int i = 1; i <= 16; i++) {
            Vec3 at = from.add(step.scale(i));
            level.sendParticles(trail, at.x, at.y, at.z, 2, 0.05D, 0.05D, 0.05D, 0.0D);
        }
        float damage = (float) mage.getAttributeValue(Attributes.ATTACK_DAMAGE) + BOLT_BONUS;
        if (victim.hurt(mage.damageSources().indirectMagic(mage, mage), damage)) {
            if (spores) {
                victim.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 80, 0), mage);
            } else {
                victim.igniteForSeconds(3.0F);
            }
        }
        level.playSound(null, victim.blockPosition(), spores ? SoundEvents.PUFFER_FISH_BLOW_OUT : SoundEvents.BLAZE_SHOOT,
                SoundSource.HOSTILE, 1.0F, 1.2F);
    }
}
