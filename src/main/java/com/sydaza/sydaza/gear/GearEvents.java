package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.food.ModEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gear interactions that cannot live in the items alone.
 *
 * The mace's charged blow is recorded on the attack and applied when the
 * damage lands.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class GearEvents {
    /** Charged mace blows, player id mapped to [entity id, game time], handed over on the hit. */
    private static final Map<UUID, long[]> CHARGED_BLOWS = new HashMap<>();

    private GearEvents() {}

    /**
     * The riposte: a people shield that blocks a non-projectile hit strikes back
     * at the living attacker.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        LivingEntity blocker = event.getEntity();
        if (!event.getBlocked() || !(blocker.level() instanceof ServerLevel level)) return;
        // The item in use is the raised shield, so only the shield that did the blocking can
        // riposte.
        ItemStack shield = blocker.getUseItem();
        DamageSource source = event.getDamageSource();
        if (!(shield.getItem() instanceof PeopleShieldItem people)) return;
        if (source.is(DamageTypeTags.IS_PROJECTILE)) return;
        if (!(source.getDirectEntity() instanceof LivingEntity attacker)) return;
        if (attacker == blocker || !attacker.isAlive()) return;
        people.riposte(level, blocker, attacker);
    }

    /** Records a nearly fully charged mace attack against its target; any other attack clears it. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        // A scale above 0.9 means a nearly full swing; only the server records it.
        if (player.getMainHandItem().getItem() instanceof ForgeMaceItem
                && player.getAttackStrengthScale(0.5F) > 0.9F) {
            // Stores the target's entity id and the game time; onDamaged accepts the charge only
            // for that target within 1 tick.
            CHARGED_BLOWS.put(player.getUUID(), new long[] {event.getTarget().getId(), player.level().getGameTime()});
        } else {
            // Any other attack clears the entry, so a stale charge cannot carry over to a later
            // hit.
            CHARGED_BLOWS.remove(player.getUUID());
        }
    }

    /**
     * Effects on a landed hit.
     * <ul>
     *   <li>Scythe: poisons the victim.</li>
     *   <li>Mace: sets the victim on fire, and a charged blow also slows and
     *       weakens it.</li>
     * </ul>
     */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Hits reduced to zero damage trigger no weapon effects.
        if (victim.level().isClientSide || !victim.isAlive() || event.getNewDamage() <= 0f) return;
        DamageSource source = event.getSource();
        // Direct hits only: projectile damage applies no scythe or mace effect.
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || source.getDirectEntity() != attacker) {
            return;
        }
        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.getItem() instanceof ScytheItem) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, 3 * 20, 0), attacker);
        } else if (weapon.getItem() instanceof ForgeMaceItem) {
            // Every mace hit ignites, charged or not.
            victim.igniteForSeconds(4f);
            // Removed before the checks, so a recorded charge is spent on the next mace hit
            // whether or not it matches.
            long[] charged = CHARGED_BLOWS.remove(attacker.getUUID());
            if (charged != null && charged[0] == victim.getId()
                    && victim.level().getGameTime() - charged[1] <= 1L) {
                // Slowness II and Weakness I, 30 ticks (1.5 s) each.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1), attacker);
                victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 0), attacker);
                if (victim.level() instanceof ServerLevel level) {
                    level.sendParticles(
                            ParticleTypes.CRIT,
                            victim.getX(),
                            victim.getY() + victim.getBbHeight(),
                            victim.getZ(),
                            8,
                            0.3,
                            0.1,
                            0.3,
                            0.1);
                }
            }
        }
    }

    /**
     * Entities that breathe spore fog are immune to Fungal Fatigue.
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Refused before it is applied, so an immune entity never carries the effect at all.
        if (event.getEffectInstance().getEffect().is(ModEffects.FUNGAL_FATIGUE.getKey())
                && Jewels.breathesSporeFog(event.getEntity())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** The cape: a player who recently wore it is harder for monsters to see when out of the open sky. */
    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Player) || !(event.getLookingEntity() instanceof Enemy)) return;
        if (entity.level().isClientSide || !PeopleCapeItem.recentlyWorn(entity)) return;
        if (entity.level().canSeeSky(entity.blockPosition())) return; // no effect under the open sky
        // Scales the player's visibility to this monster to 75%.
        event.modifyVisibility(0.75);
    }

    /** Drops per-player state on logout. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The map is static, so entries would otherwise remain for players who have left.
        CHARGED_BLOWS.remove(event.getEntity().getUUID());
        PeopleCapeItem.forget(event.getEntity().getUUID());
    }
}
