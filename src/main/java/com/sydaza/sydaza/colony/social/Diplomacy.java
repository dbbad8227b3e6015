/*
 * Keeps one world-wide truce between the two peoples, plus the colony alliances, with both stored
 * in SocialSavedData. A player asks through canNegotiate and then negotiate, which takes payment
 * and calls startTruce. The truce ends in one of two ways. tick ends it when its time runs out,
 * and endTruce ends it when a player kills a settled Mycilian. Both then set a cooldown before the
 * next negotiation. While a truce runs, the event handlers cancel new targets and damage between
 * warriors of opposed peoples, and leave entities tagged as raiders alone. Each write of
 * truceUntil also updates the static cache that isTruce reads.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "sydaza")
public final class Diplomacy {

    /** Długość rozejmu. */
    public static final int TRUCE_DAYS   = 3;
    /** Przerwa po zakończeniu rozejmu, zanim można zasiąść do stołu ponownie. */
    public static final int COOLDOWN_DAYS = 2;

    /** Monety od każdego z ludów za rozejm. Neutral — mniej. */
    public static final int TRUCE_EMERALDS    = 12;
    /**
     * Charged per people instead of TRUCE_EMERALDS when the player is neutral; truceEmeralds picks
     * between the two.
     */
    public static final int MEDIATOR_EMERALDS = 8;
    /** Diamenty do zapłaty za rozejm. */
    public static final int TRUCE_DIAMONDS    = 1;

    /**
     * Ticks in one in-game day, so a truce lasts TRUCE_DAYS * DAY = 72000 ticks and a cooldown
     * lasts 48000.
     */
    private static final long DAY = 24_000L;
    /** Tyle reputacji tracisz u każdego ludu za zerwanie rozejmu. */
    private static final int BREAK_PENALTY = 10;

    /* ---------- READ ---------- */

    private Diplomacy() {}

    // Czytane często — zapamiętujemy, żeby nie sięgać po SavedData za każdym razem
    @Nullable private static MinecraftServer cachedServer;
    /**
     * Valid only while cachedServer is the current server; a different server instance forces a
     * reload from saved data.
     */
    private static long cachedTruceUntil;

    /**
     * Returns 0 on non-server levels, so isTruce is false on the client. The saved value is loaded
     * only when the server instance changes. Any change to data.truceUntil must therefore also set
     * these cache fields, as startTruce, endTruce and tick do.
     */
    private static long truceUntil(Level level) {
        if (!(level instanceof ServerLevel sl)) return 0L;
        if (cachedServer != sl.getServer()) {
            cachedServer     = sl.getServer();
            cachedTruceUntil = SocialSavedData.get(sl).truceUntil;
        }
        return cachedTruceUntil;
    }

    /**
     * Strict comparison: at the exact tick equal to truceUntil the truce already counts as over.
     */
    public static boolean isTruce(Level level) { return truceUntil(level) > level.getGameTime(); }

    /**
     * Clamped at zero, e.g. truceUntil 150000 and game time 160000 give 0, not -10000.
     */
    public static long truceTicksLeft(Level level) {
        return Math.max(0L, truceUntil(level) - level.getGameTime());
    }

    /** Rajdy armii są wstrzymane podczas rozejmu albo gdy kolonia jest w sojuszu. */
    public static boolean armyRaidsBlocked(ServerLevel overworld, ColonySavedData.Colony colony) {
        // True if either holds; a colony with no alliance is still blocked while a truce runs.
        return isTruce(overworld) || isAllied(overworld, colony);
    }

    /* ---------- NEGOCJACJE ---------- */

    public enum TruceRefusal { NONE, ACTIVE, COOLDOWN, STANDING, NO_COLONY, PAYMENT }

    /**
     * Minimalna reputacja u obu ludów, żeby cię wpuścili do stołu.
     * Neutral jest pośrednikiem, więc ma niższy próg.
     */
    public static boolean respected(ServerPlayer player) {
        // Both reputations must reach the bar. A non-neutral player with 65 Mycilian and 59 Igneen
        // fails, and a neutral one with 25 and 21 passes.
        int bar = FactionData.isNeutral(player) ? 20 : 60;
        return MycilianReputation.get(player, Faction.MYCILIAN) >= bar
                && MycilianReputation.get(player, Faction.IGNEEN)    >= bar;
    }

    public static int truceEmeralds(ServerPlayer player) {
        return FactionData.isNeutral(player) ? MEDIATOR_EMERALDS : TRUCE_EMERALDS;
    }

    /**
     * Checks run in a fixed order and the first failing one is returned, so a poor player during
     * cooldown sees COOLDOWN, not PAYMENT. It reads saved data directly, not the cache. The same
     * emerald count from truceEmeralds is required in both currencies, plus the diamond.
     */
    public static TruceRefusal canNegotiate(ServerPlayer player, boolean atColony) {
        ServerLevel overworld = player.serverLevel();
        SocialSavedData data = SocialSavedData.get(overworld);
        long now = overworld.getGameTime();

        if (data.truceUntil > now)         return TruceRefusal.ACTIVE;
        if (data.truceCooldownUntil > now) return TruceRefusal.COOLDOWN;
        if (!respected(player))            return TruceRefusal.STANDING;
        if (!atColony)                     return TruceRefusal.NO_COLONY;

        int e = truceEmeralds(player);
        if (Currency.count(player, Faction.MYCILIAN) < e
                || Currency.count(player, Faction.IGNEEN)    < e
                || SocialUtil.count(player, Items.DIAMOND) < TRUCE_DIAMONDS) {
            return TruceRefusal.PAYMENT;
        }
        return TruceRefusal.NONE;
    }

    /** Zapłata + otwarcie rozejmu. Zwraca stosowny komunikat. */
    public static Component negotiate(ServerPlayer player, boolean atColony) {
        // The checks are repeated here, so nothing is taken unless canNegotiate returns NONE.
        TruceRefusal refusal = canNegotiate(player, atColony);
        if (refusal != TruceRefusal.NONE) return refusalMessage(player, refusal);

        Currency.take(player, Faction.MYCILIAN, truceEmeralds(player));
        Currency.take(player, Faction.IGNEEN,    truceEmeralds(player));
        SocialUtil.take(player, Items.DIAMOND, TRUCE_DIAMONDS);

        // 3 * 24000 = 72000 ticks of truce, with the paying player recorded as negotiator.
        startTruce(player.serverLevel(), TRUCE_DAYS * DAY, player);
        ModAdvancements.grant(player, "social/paix_fragile");

        return Component.translatable("diplomacy.sydaza.truce_signed", TRUCE_DAYS);
    }

    /**
     * Remaining times are measured from the current game time. NONE has no message and falls to
     * the empty component. STANDING quotes 60 and 20 for sworn players and 20 for neutral ones,
     * matching respected.
     */
    public static Component refusalMessage(ServerPlayer player, TruceRefusal r) {
        ServerLevel overworld = player.serverLevel();
        SocialSavedData data = SocialSavedData.get(overworld);

        return switch (r) {
            case ACTIVE ->
                    Component.translatable("diplomacy.sydaza.truce_active",
                            timeText(data.truceUntil - overworld.getGameTime()));
            case COOLDOWN ->
                    Component.translatable("diplomacy.sydaza.truce_cooldown",
                            timeText(data.truceCooldownUntil - overworld.getGameTime()));
            case STANDING -> FactionData.isNeutral(player)
                    ? Component.translatable("diplomacy.sydaza.truce_standing_mediator", 20)
                    : Component.translatable("diplomacy.sydaza.truce_standing", 60, 20);
            case NO_COLONY ->
                    Component.translatable("diplomacy.sydaza.no_colony");
            case PAYMENT ->
                    Component.translatable("diplomacy.sydaza.truce_payment",
                            Currency.amount(Faction.MYCILIAN, truceEmeralds(player)),
                            Currency.amount(Faction.IGNEEN,    truceEmeralds(player)),
                            TRUCE_DIAMONDS);
            default -> Component.empty();
        };
    }

    /**
     * Uses 1000 ticks per hour (24000 / 24). Example: 30500 ticks give 30 hours, shown as 1 day 6
     * hours; 72000 give 3 days 0 hours; negative input shows 0 and 0.
     */
    public static Component timeText(long ticks) {
        long hours = Math.max(0L, ticks) / 1_000L;
        return Component.translatable("diplomacy.sydaza.time", hours / 24, hours % 24);
    }

    /* ---------- ROZEJM ---------- */

    /**
     * Otwiera rozejm. {@code negotiator == null} — rozejm ogłaszają starsi.
     */
    public static void startTruce(ServerLevel overworld, long duration, @Nullable ServerPlayer negotiator) {
        // Overwrites any running truce and does not look at the cooldown; the eligibility checks
        // belong to callers such as negotiate. A null negotiator is stored as null and announced
        // as the elders.
        SocialSavedData data = SocialSavedData.get(overworld);
        long now = overworld.getGameTime();

        data.truceUntil     = now + duration;
        data.truceNegotiator = negotiator == null ? null : negotiator.getUUID();
        data.setDirty();
        // Setting the cache here lets isTruce see the new truce at once without reloading saved
        // data.
        cachedServer     = overworld.getServer();
        cachedTruceUntil = data.truceUntil;

        Component who = negotiator == null
                ? Component.translatable("diplomacy.sydaza.the_elders")
                : negotiator.getDisplayName();

        // The calendar entry uses key "truce" so that announce can later close it through
        // Calendar.finish with the same key.
        Calendar.event(CalendarType.TRUCE).key("truce")
                .detail(Component.translatable("calendar.sydaza.truce.signed", who, timeText(duration)))
                .from(now).until(data.truceUntil)
                .record(overworld).toastAll(overworld.getServer());

        // Dzwon u każdego gracza.
        for (ServerPlayer p : overworld.getServer().getPlayerList().getPlayers()) {
            // Each bell plays at the player's own position in the player's own level. With a null
            // player argument, that player hears it too.
            p.serverLevel().playSound(null, p.blockPosition(),
                    SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 0.8F, 1.4F);
        }

        // The target-change handler only blocks new targets, so warriors already locked on an
        // enemy must be released here.
        calmFighters(overworld.getServer());
    }

    /** Przerwanie rozejmu — do stołu wrócić nie wolno od razu. */
    public static void endTruce(ServerLevel overworld, @Nullable ServerPlayer breaker) {
        // Does nothing when no truce is running, so a kill after expiry gives no cooldown and no
        // penalty.
        SocialSavedData data = SocialSavedData.get(overworld);
        if (data.truceUntil <= overworld.getGameTime()) return;

        data.truceUntil         = 0L;
        // The cooldown starts now, 2 * 24000 = 48000 ticks, the same as after a natural expiry in
        // tick.
        data.truceCooldownUntil = overworld.getGameTime() + COOLDOWN_DAYS * DAY;
        data.setDirty();
        cachedServer     = overworld.getServer();
        cachedTruceUntil = 0L;

        if (breaker != null) {
            // A named breaker loses BREAK_PENALTY (10) reputation with every Faction value, not
            // only with the victim's people.
            announce(overworld, Component.translatable("calendar.sydaza.truce.broken", breaker.getDisplayName()));
            // Kara u wszystkich ludów
            for (Faction f : Faction.values()) MycilianReputation.add(breaker, f, -BREAK_PENALTY);
        } else {
            // With no breaker, the event is announced like a natural end.
            announce(overworld, Component.translatable("calendar.sydaza.truce.ended"));
        }
    }

    /* ---------- TICK ---------- */

    /** Wygaśnięcie rozejmu → mija COOLDOWN_DAYS i można znowu usiąść do stołu. */
    static void tick(ServerLevel overworld) {
        // Skips when there is no truce (0) or it has not yet expired. Resetting truceUntil to 0
        // below makes the expiry handling run only once.
        SocialSavedData data = SocialSavedData.get(overworld);
        // The expiry condition is now >= truceUntil, which matches isTruce turning false at the
        // same tick.
        if (data.truceUntil <= 0L || overworld.getGameTime() < data.truceUntil) return;

        data.truceUntil         = 0L;
        data.truceCooldownUntil = overworld.getGameTime() + COOLDOWN_DAYS * DAY;
        data.setDirty();
        cachedServer     = overworld.getServer();
        cachedTruceUntil = 0L;

        announce(overworld, Component.translatable("calendar.sydaza.truce.ended"));
    }

    /**
     * Closes the open "truce" calendar entry with the message, then sends it as a toast to all
     * players.
     */
    private static void announce(ServerLevel overworld, Component message) {
        Calendar.finish(overworld, "truce", message);
        Calendar.event(CalendarType.TRUCE).detail(message).toastAll(overworld.getServer());
    }

    /** Wojownicy walczący z wrogim ludem odpuszczają swoje cele. */
    private static void calmFighters(MinecraftServer server) {
        // Scans every entity in every loaded level once, only when a truce starts.
        for (ServerLevel level : server.getAllLevels()) {
            for (var e : level.getAllEntities()) {
                // Only mobs with a current target are checked; non-mob entities and idle mobs are
                // skipped.
                if (!(e instanceof Mob mob) || mob.getTarget() == null) continue;
                // The target is dropped only if both sides belong to different peoples and neither
                // carries the raider tag.
                if (isWarrior(mob) && opposed(mob, mob.getTarget())
                        // Najeźdźców rozejm nie obejmuje
                        && !raider(mob) && !raider(mob.getTarget())) {
                    mob.setTarget(null);
                }
            }
        }
    }

    /* ---------- SOJUSZ ---------- */

    /** Sojusz, w którym uczestniczy kolonia, albo null. */
    @Nullable
    public static SocialSavedData.Alliance allianceOf(ServerLevel overworld, ColonySavedData.Colony colony) {
        // Returns the first alliance in list order that involves the colony; any later one that
        // also involves it is never seen.
        for (SocialSavedData.Alliance a : SocialSavedData.get(overworld).alliances) {
            if (a.involves(colony)) return a;
        }
        return null;
    }

    public static boolean isAllied(ServerLevel overworld, ColonySavedData.Colony colony) {
        return allianceOf(overworld, colony) != null;
    }

    /** Kolonia-partner w sojuszu albo null. */
    @Nullable
    public static ColonySavedData.Colony partner(ServerLevel overworld, ColonySavedData.Colony colony) {
        SocialSavedData.Alliance a = allianceOf(overworld, colony);
        if (a == null) return null;
        // Looks up the colony on the enemy faction's side of the alliance, in the alliance's
        // dimension, and returns whatever colonyAt gives for it.
        return SocialUtil.colonyAt(overworld, a.dimension, a.side(colony.faction.enemy()));
    }

    /** Czy dwie różne kolonie są w tym samym sojuszu. */
    public static boolean areAllied(ServerLevel overworld, ColonySavedData.Colony a, ColonySavedData.Colony b) {
        SocialSavedData.Alliance alliance = allianceOf(overworld, a);
        // The a != b identity check stops a colony from counting as allied with itself.
        return alliance != null && alliance.involves(b) && a != b;
    }

    /* ---------- IMPLEMENTACJA ---------- */

    /** Wojownicy obu ludów. */
    private static boolean isWarrior(Entity e) {
        // Only Igneen and Mycilian entities count, whether wild or settled.
        return e instanceof IgneenEntity || e instanceof MycilianEntity;
    }

    /** Obie istoty należą do różnych ludów. */
    private static boolean opposed(Entity a, Entity b) {
        Faction pa = SocialUtil.peopleOf(a);
        Faction pb = SocialUtil.peopleOf(b);
        // False if either entity has no people, so unaffiliated entities are never treated as
        // opposed.
        return pa != null && pb != null && pa != pb;
    }

    /** Najeźdźcy — rozejm ich nie obejmuje. */
    private static boolean raider(Entity e) {
        // Raiders are recognised only by the "mycilian_raider" entity tag.
        return e.getTags().contains("mycilian_raider");
    }

    /** Czy wojownik oszczędza gracza podczas rozejmu. */
    private static boolean sparesPlayer(LivingEntity e, ServerPlayer player) {
        // Entities with no people and raiders never spare anyone.
        Faction people = SocialUtil.peopleOf(e);
        if (people == null || raider(e)) return false;

        // Any Igneen qualifies, but a Mycilian only if wild, so settled Mycilians are not held
        // back from players by this rule.
        boolean mercenary = e instanceof IgneenEntity
                || e instanceof MycilianEntity m && m.isWild();

        // The player must also not be hostile to that people and must not be the entity's last
        // attacker, so striking a warrior lets it fight back.
        return mercenary
                && !SocialUtil.hostileTo(player, people)
                && e.getLastHurtByMob() != player;         // chyba że gracz go zranił
    }

    /**
     * Low priority runs this after normal-priority listeners have had their say on the new target.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity who = event.getEntity();
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // Only a server-side warrior choosing a non-null target during a truce is considered.
        if (target == null || who.level().isClientSide() || !isWarrior(who) || !isTruce(who.level())) return;

        // For player targets the decision rests only on sparesPlayer; the return keeps players out
        // of the warrior-versus-warrior check below.
        if (target instanceof ServerPlayer player) {
            if (sparesPlayer(who, player)) event.setCanceled(true);
            return;
        }
        // Between warriors, only opposed, non-raider pairs are stopped; same-people targeting
        // passes.
        if (isWarrior(target) && opposed(who, target) && !raider(who) && !raider(target)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Entity source = event.getSource().getEntity();
        // Players, non-warriors and sourceless damage such as falls are never cancelled here.
        if (source == null || victim.level().isClientSide() || !isWarrior(victim) || !isWarrior(source)) return;
        if (!opposed(source, victim) || raider(source) || raider(victim)) return;
        // The truce check comes last, after the cheaper entity checks.
        if (!isTruce(victim.level())) return;

        event.setCanceled(true);
        // Also drops the attacker's target so it stops trying to hit a victim it can no longer
        // damage.
        if (source instanceof Mob mob && mob.getTarget() == victim) mob.setTarget(null);
    }

    /** Zabicie osiadłego Myciliana podczas rozejmu zrywa go. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only settled, non-raider Mycilians break the truce; wild ones and raiders do not.
        if (!(event.getEntity() instanceof MycilianEntity m) || m.isWild() || raider(m)) return;
        // The damage source's entity must be a server player; deaths from mobs or the environment
        // leave the truce intact.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!isTruce(m.level())) return;
        // The killer becomes the breaker and takes the reputation penalty from endTruce.
        endTruce(player.serverLevel(), player);
    }

    /* ---------- neutral ---------- */

    /** Neutralny gracz jest pośrednikiem. */
    public static boolean isMediator(Player player) { return FactionData.isNeutral(player); }

    /* ---------- kiedy serwer zawija żagle ---------- */

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing the cache forces the next server to reload truceUntil from its own saved data.
        cachedServer     = null;
        cachedTruceUntil = 0L;
    }
}
