package com.sydaza.sydaza.common.config;

import com.sydaza.sydaza.bosses.AbstractBossEntity;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.CaveGuardianEntity;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * {@link SydazaConfig} — balance des boss et mini-boss. Quatre réglages indépendants :
 * <ul>
 *   <li>{@code boss_health_multiplier} — PV max des vrais boss
 *       ({@link AbstractBossEntity} non mini-boss, Spore Queen, Forge Lord) ;</li>
 *   <li>{@code boss_damage_multiplier} — leurs dégâts infligés ;</li>
 *   <li>{@code mini_boss_health_multiplier} — PV des mini-boss
 *       ({@link AbstractBossEntity} mini-boss, Cave Guardian) ;</li>
 *   <li>{@code mini_boss_damage_multiplier} — leurs dégâts.</li>
 * </ul>
 *
 * <p>Les PV passent par un modificateur {@code ADD_MULTIPLIED_TOTAL} permanent posé à la
 * première apparition : un flag NBT et la présence du modificateur empêchent de l'empiler
 * deux fois, y compris sur une entité rechargée du disque. Les dégâts sont lus à chaque
 * coup : changer la config prend effet immédiatement.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class BossDifficulty {

    /** Clé du flag NBT « déjà ajusté ». */
    public static final String BOSS_SCALED_TAG = "sydaza_config_scaled";

    /** Modificateur des PV. */
    private static final ResourceLocation HEALTH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("sydaza", "config_boss_health");

    /** Rang de difficulté d'une entité. */
    private enum Rank { NONE, MINI_BOSS, BOSS }

    private BossDifficulty() {}

    /**
     * {@link AbstractBossEntity} déclare son rang ({@code isMiniBoss}) ; les autres boss
     * et mini-boss sont listés en dur.
     */
    private static Rank rankOf(Entity entity) {
        // AbstractBossEntity is tested first, so its own isMiniBoss answer wins over the
        // hard-coded list below.
        if (entity instanceof AbstractBossEntity boss) {
            return boss.isMiniBoss() ? Rank.MINI_BOSS : Rank.BOSS;
        }
        if (entity instanceof SporeQueenEntity || entity instanceof ForgeLordEntity) {
            return Rank.BOSS;
        }
        if (entity instanceof CaveGuardianEntity) {
            return Rank.MINI_BOSS;
        }
        return Rank.NONE;
    }

    /** PV ajustés à l'apparition (uniquement si le multiplicateur s'écarte de 1). */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onJoin(EntityJoinLevelEvent event) {
        // Runs at LOW priority so other handlers can cancel the join first. A cancelled spawn is
        // skipped so it never gets the flag.
        if (event.getLevel().isClientSide() || event.isCanceled()
                || !(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        final Rank rank = rankOf(entity);
        if (rank == Rank.NONE) return;
        final CompoundTag data = entity.getPersistentData();
        // The flag is set before the multiplier and attribute checks. An entity that joins while
        // the multiplier is about 1 is marked as done and is never scaled later, even if the
        // config changes.
        if (data.getBoolean(BOSS_SCALED_TAG)) return;
        data.putBoolean(BOSS_SCALED_TAG, true);

        final SydazaConfig cfg = SydazaConfig.INSTANCE;
        final double mult = SydazaConfig.get(rank == Rank.BOSS
                ? cfg.bossHealthMultiplier : cfg.miniBossHealthMultiplier);
        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        // Differences under 1e-4 count as exactly 1, so no modifier is added.
        if (health == null || Math.abs(mult - 1.0D) < 1.0E-4) return;
        if (health.hasModifier(HEALTH_MODIFIER)) return; // déjà ajusté (rechargement)

        // Conserve la fraction de PV restante quand le max change (sans dépasser le max).
        float before = entity.getMaxHealth();
        // A zero max health would divide by zero, so it falls back to full health.
        float fraction = before > 0f ? entity.getHealth() / before : 1f;
        // The amount is mult - 1 on the total. For example, mult 1.5 gives +0.5, so 100 max health
        // becomes 150.
        health.addPermanentModifier(new AttributeModifier(
                HEALTH_MODIFIER, mult - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Keeps the same fraction, capped at 1 and with at least 1 HP left. For example, 80/100
        // with mult 2 becomes 160/200.
        entity.setHealth(Math.max(1f, entity.getMaxHealth() * Math.min(1f, fraction)));
    }

    /**
     * Dégâts infligés atténués/renforcés selon le rang (lus à chaque coup, donc prise
     * immédiate d'une modification de config). Ne se déclenche que si l'attaquant est un
     * boss ou mini-boss d'Sydaza ; un multiplicateur ≈ 1 ne fait rien.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // This is the causing entity, not the direct one, so a projectile fired by a boss also
        // counts.
        Entity source = event.getSource().getEntity();
        if (source == null || source.level().isClientSide()) return;
        final Rank rank = rankOf(source);
        if (rank == Rank.NONE) return;
        final SydazaConfig cfg = SydazaConfig.INSTANCE;
        final double mult = SydazaConfig.get(rank == Rank.BOSS
                ? cfg.bossDamageMultiplier : cfg.miniBossDamageMultiplier);
        // Multipliers within 1e-4 of 1 leave the amount untouched.
        if (Math.abs(mult - 1.0D) < 1.0E-4) return;
        // For example, 10 damage with mult 0.5 becomes 5.
        event.setAmount((float) (event.getAmount() * mult));
    }
}
