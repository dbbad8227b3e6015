/*
 * Builds the op-only `/sydaza` command tree and sends each subcommand to a static handler. Each
 * handler takes the command source's block position in its level and asks per-level saved data for
 * the nearest matching ore sphere, colony, base or lair. It reports the result through
 * translatable messages that carry a rounded straight-line distance. The colony info, repair,
 * attack and prosper handlers all resolve their target through `nearbyColony`, which already sends
 * the failure message, so they simply return 0 on null. Handlers return 0 on failure and a
 * positive count or level on success, and Brigadier hands that back as the command result.
 */
package com.sydaza.sydaza.command;

import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonyEventHandler;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.skills.SkillCommand;
import com.sydaza.sydaza.worldevents.MeteoriteEventHandler;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /sydaza} commands.
 *
 * <p>Permission: requires op level 2.</p>
 */
public final class SydazaCommand {

    /**
     * Never instantiated; every member is static.
     */
    private SydazaCommand() {}

    /** Sphere ids and structure labels — order here drives the registration order. */
    private static final List<String> ORE_IDS = List.of(
            "coal", "iron", "copper", "gold", "redstone", "lapis",
            "diamond", "emerald", "ancient_debris",
            "quartz", "sporite",
            "ember_pyrite",
            "rich_cavern",
            "prospector_camp",
            "meteorite",
            "lava_cavern",
            "fosse_ciel_ouvert",
            "blacksmith_shrine",
            "temple_englouti",
            "meteorite_fossile"
    );

    /** Search radius for colonies, bases and lairs. */
    private static final double COLONY_SEARCH_RADIUS = 20000.0;

    /** "This colony": the nearest one within this many blocks, for /colony commands. */
    private static final double NEAR_COLONY = 80.0;

    /**
     * Builds the whole `/sydaza` tree into the dispatcher carried by the registration event.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Every branch hangs under one root whose `requires` check gates all of them, so no child
     * needs its own permission test.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Root literal, restricted to op level 2.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("sydaza")
                        .requires(source -> source.hasPermission(2));

        // Adds one literal per id, such as `giant-ore-sphere:iron`. Each lambda captures its own
        // `oreId`, because the enhanced-for variable is fresh on every pass.
        for (String oreId : ORE_IDS) {
            root.then(Commands.literal("giant-ore-sphere:" + oreId)
                    .executes(ctx -> locateSphere(ctx.getSource(), oreId)));
        }
        // Debug: declenche une meteorite pres du joueur.
        root.then(Commands.literal("trigger-meteorite")
                .executes(ctx -> triggerMeteorite(ctx.getSource())));

        // Clans : localiser, inspecter, reparer, attaquer ou faire prosperer une colonie.
        root.then(Commands.literal("colony")
                .then(Commands.literal("locate")
                        .executes(ctx -> locateColony(ctx.getSource(), null))
                        .then(Commands.literal("mycilien")
                                .executes(ctx -> locateColony(ctx.getSource(), Faction.MYCILIAN)))
                        .then(Commands.literal("igneen")
                                .executes(ctx -> locateColony(ctx.getSource(), Faction.IGNEEN))))
                .then(Commands.literal("info")
                        .executes(ctx -> colonyInfo(ctx.getSource())))
                .then(Commands.literal("repair")
                        .executes(ctx -> repairColony(ctx.getSource())))
                .then(Commands.literal("attack")
                        .executes(ctx -> attackColony(ctx.getSource())))
                .then(Commands.literal("prosper")
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 1000))
                                .executes(ctx -> prosperColony(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "amount"))))));

        // Competences.
        root.then(SkillCommand.build());

        // Taniere de la reine la plus proche.
        root.then(Commands.literal("queen")
                .then(Commands.literal("locate")
                        .executes(ctx -> locateQueen(ctx.getSource()))));

        // /sydaza structures <rayon> : compte les sites poses par type.
        root.then(Commands.literal("structures")
                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 10000))
                        .executes(ctx -> countStructures(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "radius")))));

        // /sydaza camp locate : le campement Mycilien le plus proche.
        root.then(Commands.literal("camp")
                .then(Commands.literal("locate")
                        .executes(ctx -> locateCamp(ctx.getSource()))));

        // /sydaza igneen locate : la base Igneen la plus proche.
        root.then(Commands.literal("igneen")
                .then(Commands.literal("locate")
                        .executes(ctx -> locateIgneen(ctx.getSource()))));

        // Registration happens last because the builder is turned into nodes here, so any `then`
        // added after this call would not reach the dispatcher.
        dispatcher.register(root);
    }

    /**
     * Returns a translatable faction name, so the text is resolved in each reader's language
     * rather than on the server.
     */
    private static Component people(Faction faction) {
        return Component.translatable(faction.translationKey());
    }

    /**
     * Rounds the Euclidean distance to whole blocks: a squared distance of 10000 gives 100, and 50
     * gives √50 ≈ 7.07, which rounds to 7.
     */
    private static long distance(BlockPos from, BlockPos to) {
        return Math.round(Math.sqrt(from.distSqr(to)));
    }

    /** The colony sought: nearest within {@link #NEAR_COLONY}, or null with a message. */
    @Nullable
    private static ColonySavedData.Colony nearbyColony(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // A null faction matches colonies of any faction, and the radius of 80 keeps "this colony"
        // to the one the operator is standing in or near.
        ColonySavedData.Colony colony = ColonySavedData.get(level)
                .nearest(level, BlockPos.containing(source.getPosition()), NEAR_COLONY, null);
        if (colony == null) {
            // The double radius is cast so the message shows 80 rather than 80.0.
            source.sendFailure(Component.translatable("commands.sydaza.no_colony_near", (int) NEAR_COLONY));
        }
        return colony;
    }

    /**
     * The radius is already limited to 16–10000 by the argument type. Site counts come back keyed
     * by type name and are shown using the map's `toString`.
     */
    private static int countStructures(CommandSourceStack source, int radius) {
        ColonySavedData data = ColonySavedData.get(source.getLevel());
        Map<String, Integer> counts = data.countSites(BlockPos.containing(source.getPosition()), radius);

        source.sendSuccess(() -> Component.translatable("commands.sydaza.structures",
                radius, counts.toString()), false);
        // The result is the total of all counts, for example {a=2, b=3} gives 5; an empty map
        // still sends the success message but returns 0.
        return counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    private static int locateCamp(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos here = BlockPos.containing(source.getPosition());
        // Looks only for Mycilian bases, within the same 20000-block radius used by the other
        // locate commands.
        ColonySavedData.Base base = ColonySavedData.get(level)
                .nearestBaseOf(level, here, COLONY_SEARCH_RADIUS, Faction.MYCILIAN);
        if (base == null) {
            source.sendFailure(Component.translatable("commands.sydaza.no_camp"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("commands.sydaza.camp_found",
                base.pos().getX(), base.pos().getY(), base.pos().getZ(), distance(here, base.pos())), false);
        return 1;
    }

    private static int locateIgneen(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos here = BlockPos.containing(source.getPosition());
        // Same search as `locateCamp` but for Igneen bases, and the message also names the base's
        // type.
        ColonySavedData.Base base = ColonySavedData.get(level)
                .nearestBaseOf(level, here, COLONY_SEARCH_RADIUS, Faction.IGNEEN);
        if (base == null) {
            source.sendFailure(Component.translatable("commands.sydaza.no_igneen_base"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("commands.sydaza.igneen_base_found",
                base.type(), base.pos().getX(), base.pos().getY(), base.pos().getZ(),
                distance(here, base.pos())), false);
        return 1;
    }

    private static int locateQueen(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos here = BlockPos.containing(source.getPosition());
        // A null result means no lair lies within 20000 blocks.
        BlockPos lair = ColonySavedData.get(level).nearestLair(level, here, COLONY_SEARCH_RADIUS);
        if (lair == null) {
            source.sendFailure(Component.translatable("commands.sydaza.no_lair"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("commands.sydaza.lair_found",
                lair.getX(), lair.getY(), lair.getZ(), distance(here, lair)), false);
        return 1;
    }

    /**
     * Without a faction this finds the nearest colony of any kind; with one, the failure message
     * names the people searched for.
     */
    private static int locateColony(CommandSourceStack source, @Nullable Faction faction) {
        ServerLevel level = source.getLevel();
        BlockPos here = BlockPos.containing(source.getPosition());
        ColonySavedData.Colony colony = ColonySavedData.get(level)
                .nearest(level, here, COLONY_SEARCH_RADIUS, faction);
        if (colony == null) {
            source.sendFailure(faction == null
                    ? Component.translatable("commands.sydaza.no_colony")
                    : Component.translatable("commands.sydaza.no_colony_of", people(faction)));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("commands.sydaza.colony_found",
                people(colony.faction), colony.variant, colony.level,
                colony.center.getX(), colony.center.getY(), colony.center.getZ(), distance(here, colony.center)), false);
        return 1;
    }

    /**
     * The result is the colony's level, so a command block reading the result can compare against
     * it.
     */
    private static int colonyInfo(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        ColonySavedData.Colony colony = nearbyColony(source);
        if (colony == null) {
            return 0;
        }
        StringBuilder residents = new StringBuilder();
        for (ColonistRole role : ColonistRole.values()) {
            // The box is the centre block grown by 40 horizontally and 20 vertically on each side,
            // about 81×41×81 blocks. The level is scanned once per role rather than once in total.
            long n = level.getEntitiesOfClass(MycilianEntity.class,
                            new AABB(colony.center).inflate(40, 20, 40)).stream()
                    .filter(e -> e.isAlive() && !e.isWild() && e.getFaction() == colony.faction
                            && e.getRole() == role && !ColonyRaid.isReinforcement(e))
                    .count();
            // Builds text such as `farmer=3 guard=1 `, and the trailing space is trimmed when
            // sent.
            residents.append(role.id).append('=').append(n).append(' ');
        }
        source.sendSuccess(() -> Component.translatable("commands.sydaza.colony_info",
                people(colony.faction), colony.variant, colony.level, colony.built,
                colony.prosperity, residents.toString().trim()), false);
        return colony.level;
    }

    private static int repairColony(CommandSourceStack source) {
        ColonySavedData.Colony colony = nearbyColony(source);
        if (colony == null) {
            return 0;
        }
        ColonyBuilder.repair(source.getLevel(), colony);
        // Passing `true` also broadcasts the repair to other operators, unlike the read-only
        // commands.
        source.sendSuccess(() -> Component.translatable("commands.sydaza.colony_repaired"), true);
        return 1;
    }

    private static int attackColony(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        ColonySavedData data = ColonySavedData.get(level);
        // The saved data is fetched before the colony lookup because `launchAttack` needs both.
        ColonySavedData.Colony colony = nearbyColony(source);
        if (colony == null) {
            return 0;
        }
        // The returned value is the number of attackers spawned; zero is treated as a failed
        // launch.
        int spawned = ColonyEventHandler.launchAttack(level, data, colony);
        if (spawned == 0) {
            source.sendFailure(Component.translatable("commands.sydaza.attack_failed"));
            return 0;
        }
        // A single attacker picks a separate singular message key; any other count uses the plural
        // key with the number.
        source.sendSuccess(() -> Component.translatable(spawned == 1
                        ? "commands.sydaza.attack_started_one"
                        : "commands.sydaza.attack_started", spawned), true);
        return spawned;
    }

    /**
     * The amount is limited to 1–1000 by the argument type.
     */
    private static int prosperColony(CommandSourceStack source, int amount) {
        ServerLevel level = source.getLevel();
        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony colony = nearbyColony(source);
        if (colony == null) {
            return 0;
        }
        ColonyGrowth.add(level, data, colony, amount);
        // Runs after `add`, so it sees the colony with the amount already added. The success
        // message then reads prosperity, level and built count after both calls have run.
        ColonyGrowth.buildNext(level, data, colony);
        source.sendSuccess(() -> Component.translatable("commands.sydaza.prosperity",
                colony.prosperity, colony.level, colony.built), true);
        return colony.level;
    }

    private static int locateSphere(CommandSourceStack source, String oreId) {
        ServerLevel level = source.getLevel();
        BlockPos originPos = BlockPos.containing(source.getPosition());

        // Spheres are looked up by the source's current dimension as well as the ore id, so the
        // same id in another dimension is never returned.
        Optional<BlockPos> nearest = GiantOreSphereSavedData.get(level)
                .findNearest(level.dimension(), oreId, originPos);
        if (nearest.isEmpty()) {
            source.sendFailure(Component.translatable("commands.sydaza.no_sphere", oreId));
            return 0;
        }
        BlockPos found = nearest.get();
        // Uses the same rounding as `distance`.
        long distance = Math.round(Math.sqrt(originPos.distSqr(found)));

        source.sendSuccess(() -> Component.translatable(
                "commands.sydaza.sphere_found",
                oreId, found.getX(), found.getY(), found.getZ(), distance), false);
        return 1;
    }

    /**
     * Force immédiatement un évènement Météorite près du joueur.
     *
     * <p>Refusé hors de l'Overworld.
     */
    private static int triggerMeteorite(CommandSourceStack source) throws CommandSyntaxException {
        // Throws when the source is not a player, for example the console. Brigadier reports that
        // as a command error instead of reaching the meteorite logic.
        ServerPlayer player = source.getPlayerOrException();
        // Compares dimension keys by reference; the player's own level is checked, not the
        // source's.
        if (player.serverLevel().dimension() != Level.OVERWORLD) {
            source.sendFailure(Component.translatable(
                    "commands.sydaza.meteorite_overworld_only"));
            return 0;
        }
        // Returns false when no spot near the player could be used, which is reported separately
        // from the dimension refusal.
        boolean triggered = MeteoriteEventHandler.triggerNear(player);
        if (!triggered) {
            source.sendFailure(Component.translatable(
                    "commands.sydaza.no_meteorite_spot"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(
                "commands.sydaza.meteorite_triggered"), false);
        return 1;
    }
}
