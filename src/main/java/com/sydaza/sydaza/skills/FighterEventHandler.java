/*
 * Applies the fighter skill through NeoForge game-bus listeners. Kills award FIGHTER XP through
 * SkillManager.gainXp, and skill values read with SkillManager.chain adjust critical hits,
 * outgoing and incoming damage, low-health healing and out-of-combat regeneration. State lives in
 * persistent NBT: onJoin stamps newborn animals, onAnimalKill reads that stamp and a per-player XP
 * window, and onDamaged keeps a per-player cooldown timestamp.
 */
package com.sydaza.sydaza.skills;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.raid.Raider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class FighterEventHandler {
    private FighterEventHandler() {
    }

    /**
     * Player NBT key holding the game time of the last second-wind heal.
     */
    private static final String SECOND_WIND = "sydaza_second_wind";
    /**
     * Animal NBT key holding the game time at which a baby first joined the level.
     */
    private static final String BORN_AT = "sydaza_born_at";
    /**
     * Player NBT key holding the start tick of the current animal-XP window; ANIMAL_XP holds the
     * XP already granted in that window.
     */
    private static final String ANIMAL_WINDOW = "sydaza_animal_xp_window";
    private static final String ANIMAL_XP = "sydaza_animal_xp";
    private static final long SECOND_WIND_COOLDOWN = 1200L; // 60s
    private static final long RECENT_BIRTH_TICKS = 48000L; // 40min
    private static final int ANIMAL_XP_PER_MINUTE = 10; //per 60s window

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // getEntity is the causing entity, so kills made by a player's projectile are credited as
        // well.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        LivingEntity victim = event.getEntity();
        boolean raider = victim.getTags().contains("mycilian_raider");
        // Mobs tagged mycilian_raider count as hostile even without Enemy; other animals take the
        // capped animal path, and any other victim gives nothing.
        if (!(victim instanceof Enemy) && !raider) {
            if (victim instanceof Animal animal) onAnimalKill(player, animal);
            return;
        }
        // Max health divided by 10, rounded and clamped to 1..10: a 20 HP zombie gives 2 and a 300
        // HP mob gives 10, while the Wither and Ender Dragon always give 150.
        int xp = victim instanceof WitherBoss || victim instanceof EnderDragon
                ? 150 : Math.max(1, Math.min(10, Math.round(victim.getMaxHealth() / 10f)));
        SkillManager.gainXp(player, SkillCategory.FIGHTER, xp);
        if (victim.getTags().contains("sydaza_raid_captain")) {
            SkillManager.gainXp(player, SkillCategory.FIGHTER, 60);
            // The 3 currency items are minted for the faction of the nearest colony within a
            // radius of 96 of the captain; nothing is paid if there is none.
            var attacked = ColonySavedData.get(player.serverLevel()).nearest(player.serverLevel(), victim.blockPosition(), 96);
            if (attacked != null) {
                player.getInventory().placeItemBackInInventory(Currency.stack(attacked.faction, 3));
            }
        }
        double adrenaline = SkillManager.chain(player, "fight_adrenaline");
        if (adrenaline > 0) {
            // The chain value is in seconds, so 3 gives 60 ticks; amplifier 1 is Speed II.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, (int) (adrenaline * 20), 1));
        }
    }

    private static void onAnimalKill(ServerPlayer player, Animal animal) {
        // Babies, named animals and tamed pets or horses never give XP.
        if (animal.isBaby() || animal.hasCustomName()) return;
        if (animal instanceof TamableAnimal tamable && tamable.isTame()) return;
        if (animal instanceof AbstractHorse horse && horse.isTamed()) return;

        long now = player.level().getGameTime();
        CompoundTag animalData = animal.getPersistentData();
        if (animalData.contains(BORN_AT)) {
            long born = animalData.getLong(BORN_AT);
            // Skips animals born fewer than 48000 ticks ago; the now >= born check ignores stamps
            // that lie ahead of a game time that went backwards.
            if (now >= born && now - born < RECENT_BIRTH_TICKS) return;
        }

        CompoundTag data = player.getPersistentData();
        long windowStart = data.getLong(ANIMAL_WINDOW);
        // Starts a fresh window when none exists, when 1200 ticks have passed, or when game time
        // has gone backwards.
        if (!data.contains(ANIMAL_WINDOW) || now - windowStart >= 1200L || now < windowStart) {
            data.putLong(ANIMAL_WINDOW, now);
            data.putInt(ANIMAL_XP, 0);
        }
        int used = data.getInt(ANIMAL_XP);
        // Animals with at least 10 max health are worth 2, others 1, capped by the budget left;
        // with 9 used a cow gives min(2, 1) = 1, and with 10 used the award is 0 and nothing is
        // granted.
        int award = Math.min(animal.getMaxHealth() >= 10 ? 2 : 1, ANIMAL_XP_PER_MINUTE - used);
        if (award <= 0) return;
        data.putInt(ANIMAL_XP, used + award);
        SkillManager.gainXp(player, SkillCategory.FIGHTER, award);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only fresh spawns on the server are stamped; animals loaded from disk keep their saved
        // stamp.
        if (event.loadedFromDisk() || event.getLevel().isClientSide()
                || !(event.getEntity() instanceof Animal animal)) return;
        // The first stamp is kept, and adults are never stamped.
        if (!animal.isBaby() || animal.getPersistentData().contains(BORN_AT)) return;
        animal.getPersistentData().putLong(BORN_AT, event.getLevel().getGameTime());
    }

    @SubscribeEvent
    public static void onCritical(CriticalHitEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.isCriticalHit()) return;
        double crit = SkillManager.chain(player, "fight_crit");
        // Only hits that are already critical are boosted, by chain percent: 25 multiplies a
        // vanilla 1.5 by 1.25, giving 1.875.
        if (crit > 0) event.setDamageMultiplier(event.getDamageMultiplier() * (1.0F + (float) (crit / 100)));
    }

    /**
     * Maps colony mobs to their faction and returns null for every other entity.
     */
    private static Faction people(Entity entity) {
        if (entity instanceof MycilianEntity mycilian) return mycilian.getFaction();
        if (entity instanceof IgneenEntity || entity instanceof ForgeLordEntity) return Faction.IGNEEN;
        if (entity instanceof SporeQueenEntity) return Faction.MYCILIAN;
        return null;
    }

    private static boolean swornEnemy(ServerPlayer player, LivingEntity victim) {
        // Tagged raiders and raiders in an active raid always count; otherwise the victim must
        // belong to the enemy of the player's allegiance, and no allegiance means no sworn enemy.
        if (victim.getTags().contains("mycilian_raider")
                || victim instanceof Raider raider && raider.getCurrentRaid() != null) return true;
        Faction allegiance = FactionData.allegiance(player);
        return allegiance != null && people(victim) == allegiance.enemy();
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Self-inflicted damage gets no bonus.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && victim != attacker) {
            float amount = event.getAmount();
            if (swornEnemy(attacker, victim)) {
                amount += (float) SkillManager.chain(attacker, "fight_damage");
            }
            if (victim.getTags().contains("mycilian_raider")) {
                // The raid percentage multiplies after the flat bonus: 6 + 2 = 8, and with
                // fight_raid at 50 that becomes 12.
                amount *= 1.0F + (float) (SkillManager.chain(attacker, "fight_raid") / 100);
            }
            event.setAmount(amount);
        }
        if (victim instanceof ServerPlayer player && event.getSource().getEntity() != null) {
            double dodge = SkillManager.chain(player, "fight_dodge");
            // fight_dodge is a percentage chance, so 20 dodges about one hit in five; only damage
            // that has a causing entity can be dodged.
            if (dodge > 0 && player.getRandom().nextDouble() * 100 < dodge) {
                event.setCanceled(true);
                // A null player plays the sound to everyone nearby, including the dodger.
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 0.8F, 1.4F);
            }
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // Post runs after the damage has been applied, so getHealth already reflects the hit.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;
        double second = SkillManager.chain(player, "fight_secondwind");
        if (second <= 0) return;
        long now = player.level().getGameTime();
        // Ready when the heal was never used, when 1200 ticks have passed, or when the stored time
        // lies ahead of a game time that went backwards.
        boolean ready = !player.getPersistentData().contains(SECOND_WIND)
                || now - player.getPersistentData().getLong(SECOND_WIND) >= SECOND_WIND_COOLDOWN
                || now < player.getPersistentData().getLong(SECOND_WIND);
        // Triggers at or below 30% of max health, which is 6 HP of 20. The timestamp is written
        // before the heal, and a chain of 25 heals 5 HP.
        if (player.getHealth() <= player.getMaxHealth() * 0.3F && ready) {
            player.getPersistentData().putLong(SECOND_WIND, now);
            player.heal(player.getMaxHealth() * (float) (second / 100));
            player.level().playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.4F, 1.6F);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Checks once every 80 ticks, and only when the player is hurt.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 80 != 0
                || player.getHealth() >= player.getMaxHealth()) return;
        double rest = SkillManager.chain(player, "fight_rest");
        // Heals a flat chain amount only when the player has neither been hurt by a mob nor hurt
        // one within the last 200 ticks.
        if (rest > 0
                && player.tickCount - player.getLastHurtByMobTimestamp() > 200
                && player.tickCount - player.getLastHurtMobTimestamp() > 200) {
            player.heal((float) rest);
        }
    }
}
