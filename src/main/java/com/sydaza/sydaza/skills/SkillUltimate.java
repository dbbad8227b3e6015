package com.sydaza.sydaza.skills;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;
import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.food.SporeFog;
import com.sydaza.sydaza.veinmining.VeinMiningState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The people's ultimate skill: a spore bloom for Mycilians, an ember eruption
 * for Igneens, with a {@value #COOLDOWN_TICKS}-tick cooldown shared by both forms.
 *
 * <p>It is unlocked by mastery: a player sworn to a people who has
 * {@link SkillData#hasMastery} gets the form of that people
 * (SkillUltimate.unlocked). Players with no allegiance have no ultimate.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class SkillUltimate {

    private SkillUltimate() {}

    /** 5 minutes from use to ready again — both forms share the clock. */
    public static final int COOLDOWN_TICKS = 20 * 60 * 5;

    /**
     * Used as the horizontal reach of every sweep, the radius of the spore cloud and the spread of
     * the cast particles.
     */
    private static final double RADIUS = 7.0;
    private static final int BLOOM_TICKS = 160; // spores 8 s
    /**
     * The bloom pulses at ages 20, 40 … 160, which is eight refreshes over BLOOM_TICKS.
     */
    private static final int PULSE = 20;        // refresh every second

    // ---- use ----------------------------------------------------------------

    public static boolean unlocked(ServerPlayer player) {
        return FactionData.allegiance(player) != null
                && SkillData.get(player.server).hasMastery(player.getUUID());
    }

    private static long now(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    /** Ticks until ready, 0 when ready (or never was). */
    public static long remaining(ServerPlayer player) {
        // A deadline already passed gives a negative difference, so this clamps it to 0 and the
        // result reads as ready.
        return Math.max(0, SkillData.get(player.server).ultimateReadyAt(player.getUUID()) - now(player));
    }

    /**
     * Sends the client its stars, allegiance, mastery and the ultimate's
     * remaining cooldown in one snapshot.
     */
    public static void sendExtras(ServerPlayer player) {
        SkillData data = SkillData.get(player.server);
        int[] stars = new int[SkillCategory.values().length];
        for (SkillCategory category : SkillCategory.values()) {
            stars[category.ordinal()] = data.stars(player.getUUID(), category);
        }
        Faction people = FactionData.allegiance(player);
        // Record what this snapshot carried, so the slow tick never treats it as
        // stale and resends it.
        SIGNATURE_SENT.put(player.getUUID(), signature(player));
        // The remaining cooldown is a long, so it is capped at Integer.MAX_VALUE before being
        // narrowed to int for the payload.
        PacketDistributor.sendToPlayer(player, new SkillExtrasPayload(
                stars,
                people == null ? -1 : people.ordinal(),
                data.hasMastery(player.getUUID()),
                (int) Math.min(Integer.MAX_VALUE, remaining(player))));
    }

    /** The allegiance and mastery state the snapshot carries, packed into one key. */
    private static int signature(ServerPlayer player) {
        Faction people = FactionData.allegiance(player);
        // Each allegiance and mastery pair gets its own key: no people and no mastery gives 0,
        // while ordinal 0 with mastery gives 1 * 2 + 1 = 3.
        return (people == null ? 0 : people.ordinal() + 1) * 2
                + (SkillData.get(player.server).hasMastery(player.getUUID()) ? 1 : 0);
    }

    public static void use(ServerPlayer player) {
        if (player.isSpectator() || !player.isAlive()) return;
        Faction people = FactionData.allegiance(player);
        SkillData data = SkillData.get(player.server);

        if (people == null) {
            player.displayClientMessage(
                    Component.translatable("skill.sydaza.ultimate.no_people").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (!data.hasMastery(player.getUUID())) {
            player.displayClientMessage(
                    Component.translatable("skill.sydaza.ultimate.locked").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        long left = remaining(player);
        if (left > 0) {
            player.displayClientMessage(Component.translatable("skill.sydaza.ultimate.cooldown", time(left))
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The cooldown starts before any effect runs. Clearing READY_TOLD lets the slow tick
        // announce readiness again once this new deadline passes.
        data.setUltimateReadyAt(player.getUUID(), now(player) + COOLDOWN_TICKS);
        READY_TOLD.remove(player.getUUID());
        ServerLevel level = player.serverLevel();

        // Every allegiance other than MYCILIAN takes the eruption form.
        if (people == Faction.MYCILIAN) sporeBloom(level, player);
        else emberEruption(level, player);

        // The center is fixed at the cast position, so the bloom's pulses stay put while the
        // caster moves.
        RUNNING.add(new Running(level, player.getUUID(), player.position(), people, level.getGameTime()));

        player.displayClientMessage(
                Component.translatable(people == Faction.MYCILIAN
                                ? "skill.sydaza.ultimate.spores_used"
                                : "skill.sydaza.ultimate.embers_used")
                        .withStyle(people == Faction.MYCILIAN ? ChatFormatting.DARK_AQUA : ChatFormatting.GOLD),
                true);
        ModAdvancements.grant(player, "heritage_du_peuple");
        // This is sent last so the snapshot already carries the cooldown set above.
        sendExtras(player);
    }

    /** Ticks as "m:ss", rounded up to the next second. */
    public static String time(long ticks) {
        // Adding 19 rounds up to the next whole second, so 21 ticks gives "0:02" and 6000 ticks
        // gives "5:00".
        long seconds = (ticks + 19) / 20;
        long minutes = seconds / 60;
        return minutes + ":" + ((seconds % 60) < 10 ? "0" : "") + (seconds % 60);
    }

    // ---- allies / foes ------------------------------------------------------

    /** The people an entity belongs to, null when it has none. */
    @Nullable
    private static Faction peopleOf(Entity entity) {
        // A Mycilian entity reports its own faction, which may be either people.
        if (entity instanceof MycilianEntity m) return m.getFaction();
        if (entity instanceof IgneenEntity || entity instanceof ForgeLordEntity) return Faction.IGNEEN;
        if (entity instanceof SporeQueenEntity) return Faction.MYCILIAN;
        return null;
    }

    /** True when the ultimate should harm this entity: mobs targeting the
     *  caster, and hostile mobs not of the caster's people. Players and owned
     *  pets are never harmed. */
    private static boolean isEnemy(ServerPlayer player, LivingEntity entity, Faction people) {
        // Players are checked first, so no player is ever harmed, even one who is targeting the
        // caster.
        if (entity == player || entity instanceof Player || !entity.isAlive()) return false;
        // This check comes before the target check, so an owned pet that is attacking the caster
        // is still spared.
        if (entity instanceof OwnableEntity o && o.getOwnerUUID() != null) return false; // owned pets are spared
        if (entity instanceof Mob m && m.getTarget() == player) return true;             // attacking the caster
        return entity instanceof Enemy && peopleOf(entity) != people;
    }

    /** True when the ultimate should buff this entity: the caster, other
     *  non-spectating players, owned pets, and the caster's own people unless
     *  they are hostile mobs targeting a player. */
    private static boolean isAlly(ServerPlayer player, LivingEntity entity, Faction people) {
        if (entity == player || (entity instanceof Player p && !p.isSpectator())) return true;
        // This comes before the pet check, so a pet targeting the caster gets no buff. isEnemy
        // also spares it, so it ends up neither ally nor foe.
        if (entity instanceof Mob m && m.getTarget() == player) return false; // an aggressor is never an ally
        if (entity instanceof OwnableEntity o && o.getOwnerUUID() != null) return true; // owned pets
        // A hostile mob of the caster's own people is left out while it targets any player, not
        // only the caster.
        return peopleOf(entity) == people
                && !(entity instanceof Enemy && entity instanceof Mob m && m.getTarget() instanceof Player);
    }

    private static List<LivingEntity> around(ServerLevel level, Vec3 center) {
        // The box reaches 7 blocks across and 3 up or down. The filter then keeps only entities
        // within √58 ≈ 7.6 blocks of the center.
        return level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(RADIUS, 3, RADIUS),
                e -> e.position().distanceToSqr(center) <= 58.0);
    }

    // ---- forms --------------------------------------------------------------

    /** Buffs allies and afflicts foes around the caster, then leaves a
     *  lingering spore cloud for the bloom's duration. */
    private static void sporeBloom(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position();
        for (LivingEntity entity : around(level, center)) {
            if (isAlly(player, entity, Faction.MYCILIAN)) {
                entity.addEffect(new MobEffectInstance(ModEffects.SPORES, 600, 0), player);
                entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), player);
            } else if (isEnemy(player, entity, Faction.MYCILIAN)) {
                hurtBySpores(level, player, entity);
            }
        }

        // Lingering cloud at the caster, with no potion effects of its own
        SporeFog.spawnCloud(level, center, (float) RADIUS, BLOOM_TICKS, 0)
                .setPotionContents(PotionContents.EMPTY);

        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 1, center.z,
                120, RADIUS / 2, 1, RADIUS / 2, 0.02);
        level.sendParticles(ParticleTypes.GLOW, center.x, center.y + 1, center.z,
                40, RADIUS / 2.5, 0.8, RADIUS / 2.5, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTIMATE_SPORES.get(), SoundSource.PLAYERS, 1.4F, 1F);
    }

    private static void hurtBySpores(ServerLevel level, ServerPlayer player, LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 100, 0), player);
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), player);
        // addEffect is false both for immune entities and for a weaker poison that does not
        // replace a current one. The hasEffect check keeps a foe that is already poisoned from
        // also taking the damage.
        boolean poisoned = entity.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), player)
                || entity.hasEffect(MobEffects.POISON);
        // Only foes that cannot be poisoned take the 1 point of magic damage instead.
        if (!poisoned) entity.hurt(level.damageSources().indirectMagic(player, player), 1.0F);
    }

    private static void eruptionWave(Running running, long age) {
        // The ring grows 0.45 blocks a tick from 1 and is capped at RADIUS from age 14. For
        // example, age 4 gives r = 2.8 and 28 points, and the cap gives 70 points.
        double r = Math.min(RADIUS, 1 + age * 0.45);
        int points = (int) (r * 10);
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = running.center().x + Math.cos(angle) * r;
            double z = running.center().z + Math.sin(angle) * r;
            running.level().sendParticles(age % 4 == 0 ? ParticleTypes.LAVA : ParticleTypes.FLAME,
                    x, running.center().y + 0.2, z, 1, 0.05, 0.15, 0.05, 0.01);
        }
    }

    /** One eruption burst: heat and fire resistance for allies, fire damage,
     *  burning and a shove for foes. */
    private static void emberEruption(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position();
        for (LivingEntity entity : around(level, center)) {
            if (isAlly(player, entity, Faction.IGNEEN)) {
                entity.addEffect(new MobEffectInstance(ModEffects.INNER_BURN, 600, 0), player);
                entity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0), player);
            } else if (isEnemy(player, entity, Faction.IGNEEN)) {
                entity.hurt(level.damageSources().source(DamageTypes.FIREBALL, player, player), 5.0F);
                entity.igniteForSeconds(5.0F);
                // Shove away from the eruption, with a fixed direction for a
                // victim standing on the caster.
                Vec3 away = entity.position().subtract(center).multiply(1, 0, 1);
                if (away.lengthSqr() < 1e-4) away = new Vec3(1, 0, 0);
                away = away.normalize();
                // A foe at the center gets 1.8, one 4 blocks out gets 1.1, and one 8 or more
                // blocks out gets the floor of 0.4.
                double strength = 1.4 * (1 - Math.min(1, entity.position().distanceTo(center) / 8.0)) + 0.4;
                // knockback pushes opposite to the direction it is given, so the negated vector
                // sends the foe outward.
                entity.knockback(strength, -away.x, -away.z);
                entity.hurtMarked = true; // the velocity must reach the client
            }
        }

        level.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.3, center.z,
                30, 1.5, 0.3, 1.5, 0.0);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.5, center.z,
                3, 0.8, 0.2, 0.8, 0.0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTIMATE_EMBERS.get(), SoundSource.PLAYERS, 1.5F, 1F);
    }

    // ---- ticking, modifiers, lifecycle --------------------------------------

    /** A form still playing out after its cast. */
    private record Running(ServerLevel level, UUID player, Vec3 center, Faction people, long start) {}

    private static final List<Running> RUNNING = new ArrayList<>();
    /** Last vein-mining bonus pushed to each player — syncLimits only fires when
     *  it moves, so the one-second tick stays quiet on the wire. */
    private static final Map<UUID, Integer> VEIN_BONUS_SENT = new HashMap<>();
    /** When each player was last told their ultimate is ready, keyed by the
     *  timestamp announced — so the tick reports one readiness transition per
     *  cooldown instead of repeating the message every second. */
    private static final Map<UUID, Long> READY_TOLD = new HashMap<>();
    /** The last snapshot-shaping values each player's client received (see
     *  sendExtras) — a mismatch at the next slow tick means allegiance or
     *  mastery changed and a fresh snapshot is owed. */
    private static final Map<UUID, Integer> SIGNATURE_SENT = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (RUNNING.isEmpty()) return;
        Iterator<Running> it = RUNNING.iterator();
        while (it.hasNext()) {
            Running run = it.next();
            // These lists are static. Runs left by another server instance are dropped rather than
            // ticked against a level that no longer belongs to this server.
            if (run.level().getServer() != event.getServer()) { it.remove(); continue; }
            long age = run.level().getGameTime() - run.start();
            ServerPlayer owner = run.level().getServer().getPlayerList().getPlayer(run.player());

            if (run.people() == Faction.MYCILIAN) {
                // Age 0 is skipped because the cast itself already applied the first wave of
                // effects.
                if (age > 0 && age % PULSE == 0) bloomPulse(run, owner);
                if (age >= BLOOM_TICKS) it.remove();
            } else if (age <= 16) {
                eruptionWave(run, age);
            } else {
                it.remove();
            }
        }
    }

    /** The bloom's aura: refresh allies and afflict foes; only particles when
     *  the caster is offline. */
    private static void bloomPulse(Running run, @Nullable ServerPlayer caster) {
        ServerLevel level = run.level();
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, run.center().x, run.center().y + 1.2, run.center().z,
                25, RADIUS / 2, 0.8, RADIUS / 2, 0.01);
        // Effects need a caster for the ally and foe checks and for attribution, so an offline
        // caster leaves only particles.
        if (caster == null) return;
        for (LivingEntity entity : around(level, run.center())) {
            if (isAlly(caster, entity, Faction.MYCILIAN)) {
                entity.addEffect(new MobEffectInstance(ModEffects.SPORES, 160, 0), caster);
                entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0), caster);
            } else if (isEnemy(caster, entity, Faction.MYCILIAN)) {
                hurtBySpores(level, caster, entity);
            }
        }
    }

    /** Once a second: keep each player's vein-mining bonus and skill snapshot
     *  in sync, and report a spent ultimate becoming ready (once per cooldown). */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Everything below runs once every 20 ticks for each player.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        int bonus = ModEffects.veinBonus(player);
        Integer sent = VEIN_BONUS_SENT.get(player.getUUID());
        // Once sent is known to be non-null, it is unboxed for the comparison.
        if (sent == null || sent != bonus) {
            VEIN_BONUS_SENT.put(player.getUUID(), bonus);
            // Skip the first sync when there is no bonus to report.
            if (sent != null || bonus > 0) VeinMiningState.syncLimits(player);
        }
        // A stale signature means allegiance or mastery changed since the last
        // snapshot was sent.
        Integer signature = SIGNATURE_SENT.get(player.getUUID());
        if (signature == null || signature != signature(player)) {
            sendExtras(player);
        }
        long readyAt = SkillData.get(player.server).ultimateReadyAt(player.getUUID());
        // readyAt > 0 means the ultimate has been used at least once. Keying READY_TOLD by the
        // deadline means each cooldown is announced only once.
        if (readyAt > 0 && now(player) >= readyAt && !Long.valueOf(readyAt).equals(READY_TOLD.get(player.getUUID()))) {
            READY_TOLD.put(player.getUUID(), readyAt);
            // The deadline is marked as told even when the player is locked, so regaining mastery
            // later does not announce an old cooldown.
            if (unlocked(player)) {
                player.displayClientMessage(
                        Component.translatable("skill.sydaza.ultimate.ready").withStyle(ChatFormatting.GREEN), true);
                // Refresh the client's cooldown state.
                sendExtras(player);
            }
        }
    }

    /** A player who logged in already ready was not here to be notified — mark
     *  the current readiness as told so only a new cooldown produces a message. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        long readyAt = SkillData.get(player.server).ultimateReadyAt(player.getUUID());
        // A deadline of 0 or one already passed counts as told. A deadline still ahead is cleared
        // so that its end is announced during this session.
        if (readyAt <= now(player)) READY_TOLD.put(player.getUUID(), readyAt);
        else READY_TOLD.remove(player.getUUID());
        sendExtras(player);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The static state would otherwise carry over into the next server started in the same
        // process.
        RUNNING.clear();
        VEIN_BONUS_SENT.clear();
        READY_TOLD.clear();
        SIGNATURE_SENT.clear();
    }

    /** Forget per-session state for players who leave. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Running forms are kept, so a bloom whose caster left keeps showing particles until it
        // expires.
        VEIN_BONUS_SENT.remove(event.getEntity().getUUID());
        SIGNATURE_SENT.remove(event.getEntity().getUUID());
        READY_TOLD.remove(event.getEntity().getUUID());
    }

    /** Resend the snapshot after a respawn. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sendExtras(player);
    }

    /** Resend the snapshot after a dimension change. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sendExtras(player);
    }
}
