/*
 * Builds an admin "/skill" command tree whose subcommands read or rewrite a player's skill
 * progress held in SkillData. Each executes lambda pulls the parsed arguments and passes them to a
 * private handler, and category words are resolved through a shared helper that reports unknown
 * ids. Handlers that change levels, stars or nodes write through SkillData, drop nodes the new
 * point budget can no longer pay for where needed, and call SkillManager.refresh before sending a
 * success message. Handlers return 1 on success and 0 on failure, and Brigadier uses that as the
 * command's result.
 */
package com.sydaza.sydaza.skills;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SkillCommand {

    /**
     * Suggestions are only hints: the category argument accepts any single word, so a mistyped id
     * still reaches category() and fails there.
     */
    private static final SuggestionProvider<CommandSourceStack> CATEGORIES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(SkillCategory.values()).map(SkillCategory::id), builder);
    /**
     * Offers every node id from SkillTree.allIds, from all categories, since the unlock subcommand
     * takes no category.
     */
    private static final SuggestionProvider<CommandSourceStack> NODES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(SkillTree.allIds(), builder);

    private SkillCommand() {}

    /**
     * Returns the builder without registering it, so the caller must attach it to the dispatcher.
     * The numeric bounds are enforced by Brigadier before any handler runs: amount 1 to 1,000,000,
     * level 0 to 50 to match the cap SkillData clamps to, and stars 0 to SkillData.MAX_STARS.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> build() {
        return Commands.literal("skill")
                .then(Commands.literal("xp").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("category", StringArgumentType.word()).suggests(CATEGORIES)
                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 1_000_000)).executes(ctx -> xp(
                        ctx.getSource(), EntityArgument.getPlayer(ctx, "player"),
                        StringArgumentType.getString(ctx, "category"),
                        IntegerArgumentType.getInteger(ctx, "amount")))))))
                .then(Commands.literal("level").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("category", StringArgumentType.word()).suggests(CATEGORIES)
                .then(Commands.argument("level", IntegerArgumentType.integer(0, 50)).executes(ctx -> level(
                        ctx.getSource(), EntityArgument.getPlayer(ctx, "player"),
                        StringArgumentType.getString(ctx, "category"),
                        IntegerArgumentType.getInteger(ctx, "level")))))))
                .then(Commands.literal("unlock").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("node", StringArgumentType.word()).suggests(NODES)
                .executes(ctx -> unlock(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"),
                        StringArgumentType.getString(ctx, "node"))))))
                .then(Commands.literal("unlockall").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("category", StringArgumentType.word()).suggests(CATEGORIES)
                .executes(ctx -> unlockAll(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"),
                        StringArgumentType.getString(ctx, "category"))))))
                .then(Commands.literal("reset").then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> reset(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("info").then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> info(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("stars").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("category", StringArgumentType.word()).suggests(CATEGORIES)
                .then(Commands.argument("stars", IntegerArgumentType.integer(0, SkillData.MAX_STARS))
                .executes(ctx -> stars(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"),
                        StringArgumentType.getString(ctx, "category"),
                        IntegerArgumentType.getInteger(ctx, "stars")))))))
                .then(Commands.literal("ultimate").then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> ultimate(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * Stars must be written before revokeOverspent, because lowering them shrinks the budget. For
     * example, level 10 with 3 stars gives a budget of 10 + 3 × 2 = 16, and setting 0 stars leaves
     * 10, so nodes are dropped from the end of the category's list until the spent total is 10 or
     * less. Unlike level, the removed count is not reported.
     */
    private static int stars(CommandSourceStack src, ServerPlayer player, String id, int stars) {
        SkillCategory cat = category(src, id);
        if (cat == null) return 0;
        SkillData data = SkillData.get(player.server);
        data.setStars(player.getUUID(), cat, stars);
        data.revokeOverspent(player.getUUID(), cat);
        SkillManager.refresh(player);
        src.sendSuccess(() -> Component.translatable(
                "commands.sydaza.skill.stars", name(cat), stars, player.getDisplayName()), true);
        return 1;
    }

    private static int ultimate(CommandSourceStack src, ServerPlayer player) {
        // A ready time of 0 marks the ultimate as available at once.
        SkillData.get(player.server).setUltimateReadyAt(player.getUUID(), 0L);
        SkillUltimate.sendExtras(player);
        src.sendSuccess(() -> Component.translatable(
                "commands.sydaza.skill.ultimate", player.getDisplayName()), true);
        return 1;
    }

    private static Component name(SkillCategory cat) {
        return Component.translatable(cat.translationKey());
    }

    /**
     * Returns null after sending the failure message itself, so callers just return 0 without
     * sending a second message.
     */
    private static SkillCategory category(CommandSourceStack src, String id) {
        SkillCategory cat = SkillCategory.byId(id);
        if (cat == null) {
            src.sendFailure(Component.translatable("commands.sydaza.skill.unknown_category", id));
        }
        return cat;
    }

    private static int xp(CommandSourceStack src, ServerPlayer player, String id, int amount) {
        SkillCategory cat = category(src, id);
        if (cat == null) return 0;
        SkillManager.gainXp(player, cat, amount);
        src.sendSuccess(() -> Component.translatable(
                "commands.sydaza.skill.xp", amount, name(cat), player.getDisplayName()), true);
        return 1;
    }

    private static int level(CommandSourceStack src, ServerPlayer player, String id, int level) {
        SkillCategory cat = category(src, id);
        if (cat == null) return 0;
        SkillData data = SkillData.get(player.server);
        // setLevel clamps to 0..50 and clears banked XP, so the player restarts at the beginning
        // of the new level.
        data.setLevel(player.getUUID(), cat, level);
        // The revoke count selects the message variant below. For example, dropping from level 20
        // to 5 with no stars leaves a budget of 5, and each node removed to fit that budget adds
        // one to the count.
        int revoked = data.revokeOverspent(player.getUUID(), cat);
        SkillManager.refresh(player);
        src.sendSuccess(() -> revoked > 0
                ? Component.translatable("commands.sydaza.skill.level_revoked",
                        name(cat), level, player.getDisplayName(), revoked)
                : Component.translatable("commands.sydaza.skill.level",
                        name(cat), level, player.getDisplayName()), true);
        return 1;
    }

    private static int unlock(CommandSourceStack src, ServerPlayer player, String nodeId) {
        // This goes through the normal checks for prerequisite and points. Unknown, free or
        // already held nodes also return false, and every case gets the same generic failure
        // message.
        if (!SkillData.get(player.server).unlock(player.getUUID(), nodeId)) {
            src.sendFailure(Component.translatable("commands.sydaza.skill.unlock_failed"));
            return 0;
        }
        SkillManager.refresh(player);
        src.sendSuccess(() -> Component.translatable(
                "commands.sydaza.skill.unlocked", nodeId, player.getDisplayName()), true);
        return 1;
    }

    private static int unlockAll(CommandSourceStack src, ServerPlayer player, String id) {
        SkillCategory cat = category(src, id);
        if (cat == null) return 0;
        SkillData data = SkillData.get(player.server);
        // forceUnlock skips the parent and cost checks and no revokeOverspent runs afterwards, so
        // the category's points can drop below zero.
        for (SkillTree.Node node : SkillTree.nodes(cat)) {
            data.forceUnlock(player.getUUID(), node.id());
        }
        SkillManager.refresh(player);
        src.sendSuccess(() -> Component.translatable(
                "commands.sydaza.skill.unlockall", name(cat), player.getDisplayName()), true);
        return 1;
    }

    private static int reset(CommandSourceStack src, ServerPlayer player) {
        // Removes the player's whole entry, so later reads return zeros until something writes to
        // the entry again.
        SkillData.get(player.server).reset(player.getUUID());
        SkillManager.refresh(player);
        src.sendSuccess(() -> Component.translatable(
                "commands.sydaza.skill.reset", player.getDisplayName()), true);
        return 1;
    }

    private static int info(CommandSourceStack src, ServerPlayer player) {
        SkillData data = SkillData.get(player.server);
        UUID uuid = player.getUUID();
        // Sends one message per category, with 50 passed as the displayed level cap. The false
        // flag keeps these messages from being broadcast to other operators.
        for (SkillCategory cat : SkillCategory.values()) {
            src.sendSuccess(() -> Component.translatable("commands.sydaza.skill.info",
                    name(cat), data.level(uuid, cat), 50,
                    data.xp(uuid, cat), data.points(uuid, cat)), false);
        }
        // Counts only explicitly unlocked nodes, not the zero-cost nodes that SkillData.has treats
        // as held.
        src.sendSuccess(() -> Component.translatable("commands.sydaza.skill.info_nodes",
                data.unlocked(uuid).size()), false);
        return 1;
    }
}
