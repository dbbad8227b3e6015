/*
 * Builds the Brigadier command tree for operators to inspect and steer caravans, truces,
 * festivals, alliances and player neutrality. Each executor takes the level from the command
 * source, reads or edits ColonySavedData and SocialSavedData, or hands the work to Caravans,
 * Diplomacy, PoliticalMarriage, Festivals, FactionData and Neutrality, then answers with
 * translatable messages. Executors return 0 on failure, 1 on success, and an entry count for the
 * list and clear commands. A festival is forced by writing a festival ordinal and an end time into
 * SocialSavedData, where -1 means no forced festival.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Admin commands for caravans, truces, festivals, alliances and neutrality. */
final class SocialCommands {

    private SocialCommands() {}

    /**
     * Builds the whole "sydaza social" tree. Every subcommand has permission level 2 checked
     * on both the outer and inner node.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is checked here and again on the outer "sydaza" node, so a source
        // must pass both.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("social")
                .requires(s -> s.hasPermission(2));

        // sydaza social caravan {launch|list|clear}
        root.then(Commands.literal("caravan")
                .then(Commands.literal("launch").executes(ctx -> {
                    // The home colony is the nearest colony within 200 blocks of the source
                    // position, rounded down to a block position, so the command must be run near
                    // a colony.
                    ServerLevel level = ctx.getSource().getLevel();
                    ColonySavedData colonies = ColonySavedData.get(level);
                    ColonySavedData.Colony home = colonies.nearest(level,
                            BlockPos.containing(ctx.getSource().getPosition()), 200.0);
                    // Without a colony in range, nothing is launched and 0 marks the command as
                    // failed.
                    if (home == null) {
                        ctx.getSource().sendFailure(Component.translatable("command.sydaza.social.no_colony"));
                        return 0;
                    }
                    // Pick another colony as the destination.
                    ColonySavedData.Colony to = Caravans.pickDestination(level, colonies, home);
                    if (to == null) {
                        ctx.getSource().sendFailure(Component.translatable("command.sydaza.social.no_destination"));
                        return 0;
                    }
                    Caravans.launch(level, home, to);
                    // Passing true also sends this feedback to other operators; the list commands
                    // pass false, so only the caller sees their output.
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.caravan_launched",
                            SocialNames.of(home), SocialNames.of(to)), true);
                    return 1;
                }))
                .then(Commands.literal("list").executes(ctx -> {
                    ServerLevel level = ctx.getSource().getLevel();
                    java.util.List<SocialSavedData.Caravan> runs = Caravans.active(level);
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.caravan_count",
                            runs.size()), false);
                    for (SocialSavedData.Caravan c : runs) {
                        // Completion percentage, rounded to the nearest whole number: progress 37
                        // on a route of length 120 gives 3700 / 120 = 30.83, shown as 31.
                        int pct = (int) Math.round(100.0 * c.progress / c.length);
                        ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.caravan_entry",
                                SocialNames.of(c.faction, c.from), SocialNames.of(c.toFaction, c.to), pct,
                                Component.translatable(c.materialized
                                        ? "command.sydaza.social.in_world"
                                        : "command.sydaza.social.simulated"),
                                c.escorts.size()), false);
                    }
                    // The caravan count is returned, so callers that read command results get the
                    // number of active caravans.
                    return runs.size();
                }))
                .then(Commands.literal("clear").executes(ctx -> {
                    // The number reported to operators and returned as the result is whatever
                    // Caravans.clear gives back.
                    int n = Caravans.clear(ctx.getSource().getLevel());
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.caravan_cleared", n), true);
                    return n;
                })));

        // sydaza social truce start [days] | end
        root.then(Commands.literal("truce")
                .then(Commands.literal("start")
                        .executes(ctx -> startTruce(ctx.getSource(), 3))
                        .then(Commands.argument("days", IntegerArgumentType.integer(1, 30))
                                .executes(ctx -> startTruce(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "days")))))
                .then(Commands.literal("end").executes(ctx -> {
                    // The truce is ended at once, with null as the second argument.
                    Diplomacy.endTruce(ctx.getSource().getLevel(), null);
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.truce_ended"), true);
                    return 1;
                })));

        // sydaza social festival start <spores|lucioles|forges> | end | info
        LiteralArgumentBuilder<CommandSourceStack> festival = Commands.literal("festival");
        LiteralArgumentBuilder<CommandSourceStack> fstart = Commands.literal("start");
        // One literal is registered for each Festival constant; SPORES and FORGES have their own
        // names, and any other constant is registered as "lucioles".
        for (Festivals.Festival f : Festivals.Festival.values()) {
            String name = switch (f) {
                case SPORES -> "spores";
                case FORGES -> "forges";
                default -> "lucioles";
            };
            // The lambda captures f from this iteration, so each literal forces its own festival.
            fstart.then(Commands.literal(name).executes(ctx -> {
                ServerLevel level = ctx.getSource().getLevel();
                // The ordinal is what gets stored, so reordering the Festival constants would
                // change which festival a saved value means.
                SocialSavedData.get(level).forcedFestival = f.ordinal();
                // One in-game day.
                SocialSavedData.get(level).forcedUntil = level.getGameTime() + 24000L;
                SocialSavedData.get(level).setDirty();
                ctx.getSource().sendSuccess(() -> Component.translatable(
                        "command.sydaza.social.festival_started", Component.translatable(f.translationKey())), true);
                return 1;
            }));
        }
        festival.then(fstart);
        festival.then(Commands.literal("end").executes(ctx -> {
            ServerLevel level = ctx.getSource().getLevel();
            // A negative value means no festival is forced; a festival that is only scheduled
            // cannot be ended here, so the command fails with 0.
            if (SocialSavedData.get(level).forcedFestival < 0) {
                ctx.getSource().sendFailure(Component.translatable("command.sydaza.social.festival_scheduled"));
                return 0;
            }
            SocialSavedData d = SocialSavedData.get(level);
            // Both fields are reset and the data marked dirty, so the cleared state is saved along
            // with the world.
            d.forcedFestival = -1;
            d.forcedUntil = 0L;
            d.setDirty();
            ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.festival_ended"), true);
            return 1;
        }));
        festival.then(Commands.literal("info").executes(ctx -> {
            // Each calendar line is sent as a separate message that only the caller sees.
            for (Component line : Festivals.calendar(ctx.getSource().getLevel(), true)) {
                ctx.getSource().sendSuccess(() -> line, false);
            }
            return 1;
        }));
        root.then(festival);

        // sydaza social alliance {list | dissolve}
        root.then(Commands.literal("alliance")
                .then(Commands.literal("list").executes(ctx -> {
                    ServerLevel level = ctx.getSource().getLevel();
                    // The alliance list is read directly from the saved data; its size is both
                    // reported and returned.
                    java.util.List<SocialSavedData.Alliance> live = SocialSavedData.get(level).alliances;
                    ctx.getSource().sendSuccess(() -> Component.translatable(
                            "command.sydaza.social.alliance_count", live.size()), false);
                    for (SocialSavedData.Alliance a : live) {
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                                "command.sydaza.social.alliance_entry",
                                SocialNames.of(Faction.MYCILIAN, a.mycilian),
                                SocialNames.of(Faction.IGNEEN, a.igneen)), false);
                    }
                    return live.size();
                }))
                .then(Commands.literal("dissolve").executes(ctx -> {
                    ServerLevel level = ctx.getSource().getLevel();
                    ColonySavedData colonies = ColonySavedData.get(level);
                    ColonySavedData.Colony near = colonies.nearest(level,
                            BlockPos.containing(ctx.getSource().getPosition()), 200.0);
                    // When no colony lies within 200 blocks, the alliance lookup is skipped and
                    // the command fails.
                    SocialSavedData.Alliance a = near == null ? null : Diplomacy.allianceOf(level, near);
                    if (a == null) {
                        ctx.getSource().sendFailure(Component.translatable("command.sydaza.social.no_alliance"));
                        return 0;
                    }
                    PoliticalMarriage.dissolve(level, a);
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.sydaza.social.alliance_dissolved"), true);
                    return 1;
                })));

        // sydaza social neutral <player> <true|false>
        root.then(Commands.literal("neutral")
                .then(Commands.argument("player", net.minecraft.commands.arguments.EntityArgument.player())
                        .then(Commands.argument("value", com.mojang.brigadier.arguments.BoolArgumentType.bool())
                        .executes(ctx -> {
                            ServerPlayer p = net.minecraft.commands.arguments.EntityArgument.getPlayer(ctx, "player");
                            boolean v = com.mojang.brigadier.arguments.BoolArgumentType.getBool(ctx, "value");
                            // Passing true always marks the player neutral. Passing false changes
                            // something only when the player is currently neutral: their
                            // allegiance is cleared to null and Neutrality forgets their former
                            // side. A player who already has a faction keeps it.
                            if (v) {
                                com.sydaza.sydaza.colony.FactionData.setNeutral(p);
                            } else if (com.sydaza.sydaza.colony.FactionData.isNeutral(p)) {
                                com.sydaza.sydaza.colony.FactionData.setAllegiance(p, null);
                                Neutrality.forgetFormer(p);
                            }
                            // The feedback repeats the requested value even when the false case
                            // changed nothing.
                            ctx.getSource().sendSuccess(() -> Component.translatable(v
                                    ? "command.sydaza.social.neutral_on"
                                    : "command.sydaza.social.neutral_off", p.getDisplayName()), true);
                            return 1;
                        }))));

        // Mounted under "sydaza", so commands read "sydaza social ...".
        dispatcher.register(Commands.literal("sydaza").requires(s -> s.hasPermission(2)).then(root));
    }

    private static int startTruce(CommandSourceStack source, int days) {
        // Days become ticks at 24000 per day, with the product computed as a long: the default of
        // 3 days gives 72000 ticks. The argument limits days to 1 through 30.
        Diplomacy.startTruce(source.getLevel(), (long) days * 24000L, null);
        source.sendSuccess(() -> Component.translatable("command.sydaza.social.truce_started", days), true);
        return 1;
    }
}
