/*
 * Connects NeoForge game events to the quest systems, and holds no state of its own apart from the
 * REFRESH set. A post-tick scheduler runs village quests, random events, outpost assaults,
 * bounties and ranks at fixed tick intervals. Death, damage, targeting, block-break, entity-load,
 * login, name-format and merchant-open events are each passed to the matching handlers. When a
 * story boss dies, onDeath fills REFRESH, and the next tick resyncs the main-story progress of
 * each listed player who is online, then empties the set. Operator commands under /sydaza quetes
 * force events and raids, report a player's rank and reset the story step.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.bosses.AbstractBossEntity;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "sydaza")
public final class QuestEvents {

    /** Joueurs dont l'avancée est resynchronisée au prochain tick du serveur, après une mort de boss. */
    private static final Set<UUID> REFRESH = new HashSet<>();

    /**
     * Private constructor: the class only holds static handlers and the shared REFRESH set.
     */
    private QuestEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        // At 20 ticks per second, the modulo checks below fire every 0.5 s, 1 s, 5 s and 10 s;
        // tick 200, for example, is divisible by 10, 20, 100 and 200, so all four groups run on
        // it.
        int tick = server.getTickCount();
        // Pending refreshes are drained first, before the scheduled tasks. A listed player who
        // logged out in the meantime resolves to null and is simply dropped.
        if (!REFRESH.isEmpty()) {
            for (UUID id : REFRESH) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player != null) MainStory.updateProgress(player);
            }
            // The set is emptied after the loop rather than by removing entries while iterating,
            // which would break the for-each iterator.
            REFRESH.clear();
        }
        if (tick % 10 == 0) VillageQuests.tick(server);
        if (tick % 20 == 0) {
            RandomEvents.tick(server);
            OutpostAssaults.tick(server);
            Bounties.tick(server);
        }
        if (tick % 100 == 0) Ranks.tick(server);
        if (tick % 200 == 0) {
            // Every 200 ticks, each loaded level gets a chance to start a random event and to have
            // bounty boards placed.
            for (ServerLevel level : server.getAllLevels()) {
                RandomEvents.maybeStart(level);
                Bounties.placeBoards(level);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Static state outlives the server inside the same JVM, for example when a singleplayer
        // world is reopened. Rank state, boss bars and pending refreshes are therefore dropped
        // here.
        Ranks.clear();
        RandomEvents.clearBars();
        OutpostAssaults.clearBars();
        REFRESH.clear();
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Client-side deaths are ignored; all quest bookkeeping is server-side.
        ServerLevel level = dead.level() instanceof ServerLevel s ? s : null;
        if (level == null) return;
        // getSource().getEntity() is the causing entity, such as the shooter of an arrow, so
        // ranged kills still credit the player. Mob, environmental and other non-player kills
        // leave killer null.
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer p ? p : null;

        // Un PNJ-quête tombé.
        if (QuestNpcs.isQuestNpc(dead)) VillageQuests.onNpcDeath(level, dead);
        // La prime suivie, ou un champion de raid abattu.
        Bounties.onEliteDeath(level, dead);
        // These handlers receive killer as-is, null included, so they can react to a death no
        // player caused. Only the village-quest kill count below requires a player.
        RaidExtras.onChampionDeath(level, dead, killer);
        // Événement aléatoire : un adversaire abattu.
        RandomEvents.onFoeKilled(level, dead, killer);
        // Suivi du kill pour les quêtes de village.
        if (killer != null) VillageQuests.onKill(killer, dead);

        // La mort d'un boss de l'histoire doit re-synchroniser l'avancée des joueurs proches.
        if (dead instanceof AbstractBossEntity
            || dead instanceof SporeQueenEntity
            || dead instanceof ForgeLordEntity) {
            // The squared distance is compared with 64*64 = 4096, so a player 60 blocks away is
            // queued and one 70 blocks away is not. The set ignores duplicates, so players near
            // two boss deaths in the same tick are refreshed once.
            for (ServerPlayer p : level.players()) {
                if (p.distanceToSqr(dead) <= 64 * 64) REFRESH.add(p.getUUID());
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        ServerLevel level = victim.level() instanceof ServerLevel s ? s : null;
        // Only damage caused by a server player is examined; any other source passes through
        // unchanged.
        if (level == null || !(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;

        // Les mutins ne subissent pas de dégâts : le coup sert à les soumettre.
        if (RaidExtras.isMutineer(victim)) {
            // Cancelling removes the damage entirely, but the amount is still passed to subdue so
            // that the blow counts. The return skips the Conqueror bonus for mutineers.
            event.setCanceled(true);
            RaidExtras.subdue(level, victim, attacker, event.getAmount());
            return;
        }

        // Rang de "Conquérant" : +20 % de dégâts contre le peuple ennemi.
        if (QuestProfile.isConqueror(attacker)) {
            Faction people = QuestProfile.finalPeople(attacker);
            // Igneen victims always map to IGNEEN, mycilians report their own faction, and any
            // other victim yields null.
            Faction mobFaction = victim instanceof IgneenEntity ? Faction.IGNEEN
                : victim instanceof MycilianEntity m ? m.getFaction() : null;
            if (people != null && mobFaction == people.enemy()) {
                // A 10-point hit against the enemy people becomes 12.
                event.setAmount(event.getAmount() * 1.2f);
            }
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        ServerLevel level = victim.level() instanceof ServerLevel s ? s : null;
        // The same player-only filter as the incoming-damage handler applies here.
        if (level == null || !(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (victim.getTags().contains("mycilian_raider")) {
            // getNewDamage is the amount actually dealt after reductions, so each player's
            // recorded damage on a raider reflects real harm rather than the raw swing.
            RaidExtras.addDamage(level, victim, attacker, event.getNewDamage());
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity attacker = event.getEntity();
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // Client-side calls and target clearing (a null new target) are never cancelled, so mobs
        // can always drop a target.
        if (attacker.level().isClientSide || target == null) return;
        // Les cibles protégées par un événement aléatoire ne peuvent pas être visées.
        if (RandomEvents.protects(attacker, target)) {
            // Cancelling keeps the mob's previous target in place of the new one.
            event.setCanceled(true);
            return;
        }
        // Le rang de "Pacificateur" : igneens et myciliens ordinaires ignorent le joueur, sauf s'il les a frappés.
        if (target instanceof Player player && QuestProfile.isPeacemaker(player)
            && (attacker instanceof IgneenEntity || attacker instanceof MycilianEntity)
            && !attacker.getTags().contains("sydaza_quest_mob")
            && !attacker.getTags().contains("mycilian_raider")
            && !RaidExtras.isMutineer(attacker)
            && attacker.getLastHurtByMob() != player) {
            // The exemption covers only ordinary igneens and mycilians: quest mobs, raiders and
            // mutineers still attack. A mob whose last attacker is this player may retaliate
            // against them.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Breaks by creative-mode players do not count toward harvest quests.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.isCreative()) return;
        VillageQuests.onHarvest(player, level, event.getPos(), event.getState());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Seules les entités rechargées depuis la sauvegarde sont vérifiées : une entité de quête
        // qu'aucune quête, événement, assaut ou prime ne réclame plus est retirée du monde.
        if (!event.loadedFromDisk()) return;
        // Only freshly loaded entities reach this point; entities spawned during play skip the
        // check, per the early return above.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var entity = event.getEntity();
        var server = level.getServer();

        // Un mutin qui n'appartient plus à aucun raid en cours est pacifié.
        if (RaidExtras.isMutineer(entity)) {
            // Each colony is scanned linearly; the mutineer is left untouched as soon as any
            // active raid lists its UUID among its raiders.
            for (var colony : ColonySavedData.get(level).all(level)) {
                if (colony.raid != null && colony.raid.raiders.contains(entity.getUUID())) return;
            }
            RaidExtras.pacify(entity);
            return;
        }
        // Only quest NPCs, entities tagged sydaza_quest_mob and random-event entities are subject
        // to the claim check; everything else loads normally.
        boolean ours = QuestNpcs.isQuestNpc(entity)
            || entity.getTags().contains("sydaza_quest_mob")
            || RandomEvents.isEventEntity(entity);
        if (!ours) return;
        if (!VillageQuests.claimed(server, entity.getUUID())
                && !RandomEvents.claimed(server, entity)
                && !OutpostAssaults.claimed(server, entity)
                && !Bounties.isHunted(server, entity.getUUID())) {
            // Cancelling the join event keeps the entity out of the level, so an unclaimed quest
            // entity vanishes when its chunk loads.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side player instances are forwarded to Ranks.
        if (event.getEntity() instanceof ServerPlayer p) Ranks.onLogin(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout is forwarded to Ranks under the same server-player filter as login.
        if (event.getEntity() instanceof ServerPlayer p) Ranks.onLogout(p);
    }

    /** Ajoute le titre de rang au nom affiché (client : titres mémorisés ; serveur sinon). */
    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        Player player = event.getEntity();
        // On the client, the title comes from the CLIENT_TITLES map keyed by UUID; on the server,
        // it is computed. A null title leaves the name unchanged.
        Component title = player.level().isClientSide
            ? Ranks.CLIENT_TITLES.get(player.getUUID())
            : Ranks.serverTitle(player);
        if (title != null) {
            event.setDisplayname(Ranks.decorate(event.getDisplayname(), title));
        }
    }

    /** Le même titre dans la liste de joueurs (TAB). */
    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        Player player = event.getEntity();
        Component title = Ranks.serverTitle(player);
        if (title != null) {
            // A null tab-list name means the default name, so team formatting is rebuilt here to
            // give decorate a base to prefix.
            Component base = event.getDisplayName() != null ? event.getDisplayName()
                : PlayerTeam.formatNameForTeam(player.getTeam(), player.getName());
            event.setDisplayName(Ranks.decorate(base, title));
        }
    }

    /** Allégeance : remise sur les offres d'un marchand de VOTRE camp. */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Only merchant screens opened by a server player and sworn to a faction go any further.
        if (!(event.getContainer() instanceof MerchantMenu)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Faction sworn = FactionData.allegiance(player);
        if (sworn == null) return;
        // The discount depends on the player's rank; a rank with zero or negative discount makes
        // no change.
        int discount = Ranks.discount(Ranks.rankOf(player));
        if (discount <= 0) return;
        // The search covers the player's bounding box widened by 10 blocks, keeping mycilians of
        // the sworn faction that are currently trading with this player.
        for (MycilianEntity m : player.serverLevel().getEntitiesOfClass(MycilianEntity.class,
                player.getBoundingBox().inflate(10), e -> e.getTradingPlayer() == player
                    && e.getFaction() == sworn)) {
            // La remise passe par le prix spécial de chaque offre de vente.
            for (MerchantOffer offer : m.getOffers()) {
                // A negative special-price difference lowers the cost, and it is applied only to
                // offers that Currency.isSale accepts.
                if (Currency.isSale(offer)) offer.addToSpecialPriceDiff(-discount);
            }
            // The loop stops after the first matching merchant, so at most one merchant's offers
            // are changed per opening.
            break;
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every subcommand under quetes requires permission level 2.
        event.getDispatcher().register(Commands.literal("sydaza")
            .then(Commands.literal("quetes").requires(s -> s.hasPermission(2))
                .then(Commands.literal("evenement")
                    .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            // These are only suggestions; word() accepts any single token, and
                            // forceEvent passes it to RandomEvents.start unchanged.
                            for (String k : new String[]{"kidnap", "merchant", "collapse"}) b.suggest(k);
                            return b.buildFuture();
                        })
                        .executes(QuestEvents::forceEvent)))
                .then(Commands.literal("raid")
                    .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            // Raid kinds are suggested in lower case; forceRaid converts the text
                            // back to upper case before calling valueOf.
                            for (ColonyRaid.Kind k : ColonyRaid.Kind.values()) b.suggest(k.name().toLowerCase());
                            return b.buildFuture();
                        })
                        .executes(QuestEvents::forceRaid)))
                .then(Commands.literal("rang")
                    .executes(ctx -> {
                        // getPlayerOrException fails the command when the source is not a player,
                        // such as the console.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                            "command.sydaza.quetes.rank", Ranks.describe(player),
                            Ranks.bossesDefeated(player),
                            QuestProfile.counter(player, "bounties"),
                            QuestProfile.counter(player, "raids")), false);
                        return 1;
                    }))
                .then(Commands.literal("etape")
                    .then(Commands.argument("etape", IntegerArgumentType.integer(1, 9))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Faction people = FactionData.allegiance(player);
                            if (people == null) {
                                ctx.getSource().sendFailure(
                                    Component.translatable("command.sydaza.quetes.no_people"));
                                return 0;
                            }
                            int index = IntegerArgumentType.getInteger(ctx, "etape");
                            // Steps are stored zero-based, so "etape 3" saves index 2. Progress is
                            // then zeroed, and the next quest day is set to Quests.today.
                            FactionData.setQuestIndex(player, people, index - 1);
                            FactionData.setQuestProgress(player, people, 0);
                            FactionData.setNextQuestDay(player, people,
                                Quests.today(player.level()));
                            // Revenir dans la chaîne de quêtes retire aussi le choix final et le titre.
                            if (index <= Quests.chain(people).size()) {
                                QuestProfile.get(player).remove("final");
                                QuestProfile.get(player).remove("final_people");
                                QuestProfile.get(player).remove("end_title");
                                ElderKeys.reset(player);
                            }
                            // Ranks are recomputed right away, so the new title reflects the
                            // changed step.
                            Ranks.refresh(player, true);
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                "command.sydaza.quetes.step", index), true);
                            return 1;
                        })))));
    }

    /** {@code /sydaza quetes evenement <type>} : déclenche un événement aléatoire à la colonie la plus proche. */
    private static int forceEvent(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        // The nearest colony is looked up within 120 of the command source's position. A missing
        // colony and a refused start both produce the same failure message.
        ColonySavedData.Colony near = ColonySavedData.get(level)
            .nearest(level, BlockPos.containing(ctx.getSource().getPosition()), 120);
        String type = StringArgumentType.getString(ctx, "type");
        if (near != null && RandomEvents.start(level, near, type)) {
            ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.sydaza.quetes.event_started", type), true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.translatable("command.sydaza.quetes.event_failed"));
        return 0;
    }

    /** {@code /sydaza quetes raid <type>} : déclenche un raid d'un type donné. */
    private static int forceRaid(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony near = data.nearest(level,
            BlockPos.containing(ctx.getSource().getPosition()), 120);
        ColonyRaid.Kind kind;
        try {
            // The argument is upper-cased to match the enum constant names; an unknown name makes
            // valueOf throw, and it is turned into null here.
            kind = ColonyRaid.Kind.valueOf(
                StringArgumentType.getString(ctx, "type").toUpperCase());
        } catch (IllegalArgumentException e) {
            kind = null;
        }
        if (near == null || kind == null) {
            ctx.getSource().sendFailure(Component.translatable("command.sydaza.quetes.raid_failed"));
            return 0;
        }
        // forceNext is a static hand-off that RaidExtras reads while the raid starts. It is set
        // only around the start call, so later raids choose their kind as usual.
        RaidExtras.forceNext = kind;
        int size = ColonyRaid.start(level, data, near);
        RaidExtras.forceNext = null;
        // start returns the raid size; zero or less means no raid began, while a positive count is
        // echoed in the success message.
        if (size <= 0) {
            ctx.getSource().sendFailure(Component.translatable("command.sydaza.quetes.raid_failed"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(
            "command.sydaza.quetes.raid_started", size), true);
        return 1;
    }
}
