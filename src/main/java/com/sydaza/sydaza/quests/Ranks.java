/*
 * Works out, stores and broadcasts each player's war rank and displayed title. computeRank derives
 * a rank from reputation with the sworn people, quest progress and bosses beaten; rankOf keeps a
 * higher rank saved in the quest profile as long as the sworn people is unchanged. refresh is the
 * central step: it recomputes the title and rank, saves the rank, announces promotions, grants the
 * rank advancements and sends title packets. SERVER_TITLES and LAST_RANK are shared per-player
 * caches: onLogin seeds them, tick refreshes them, and onLogout and clear empty them.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Rangs de guerre. Un rang APPARTIENT au peuple juré. Les rangs sont
 * croissants et cumulatifs.
 *
 * <p>Le rang se calcule depuis la réputation auprès du peuple juré,
 * l'avancement de ses quêtes et le nombre de boss vaincus. Un rang
 * atteint reste acquis tant que le peuple juré ne change pas. Gagner
 * un rang est ANNONCÉ.</p>
 */
public final class Ranks {
    private Ranks() {}

    /**
     * Declaration order is the rank order: atLeast, promotion detection and the saved "rank"
     * integer all rely on ordinal(), so reordering constants changes the meaning of saved
     * profiles.
     */
    public enum Rank {
        NONE, RECRUIT, SOLDIER, CHAMPION, HERO;

        public String key() {
            return name().toLowerCase();
        }

        public boolean atLeast(Rank other) {
            return ordinal() >= other.ordinal();
        }
    }

    public static final int MYCILIAN_COLOR = 0x4FE6E0;

    public static final int IGNEEN_COLOR = 0xFF8A2A;

    /**
     * Returns the larger of the computed rank and the saved one, so a rank stays earned after
     * reputation or bosses drop. For example, a saved CHAMPION (3) with a computed SOLDIER (2) for
     * the same people gives CHAMPION. If "rank_people" names another people, the saved value is
     * ignored. An out-of-range saved ordinal is also ignored.
     */
    public static Rank rankOf(ServerPlayer player) {
        Faction sworn = FactionData.allegiance(player);
        if (sworn == null) return Rank.NONE;
        Rank computed = computeRank(player, sworn);
        CompoundTag profile = QuestProfile.get(player);
        if (profile.contains("rank_people")
                && profile.getInt("rank_people") == sworn.ordinal()) {
            int stored = profile.getInt("rank");
            if (stored > computed.ordinal() && stored < Rank.values().length) {
                return Rank.values()[stored];
            }
        }
        return computed;
    }

    /**
     * Records the rank together with the people it belongs to, which lets rankOf drop it after a
     * change of allegiance. Nothing is written when the player has no allegiance.
     */
    private static void saveRank(ServerPlayer player, Rank rank) {
        Faction sworn = FactionData.allegiance(player);
        CompoundTag profile = QuestProfile.get(player);
        if (sworn == null) return;
        profile.putInt("rank", rank.ordinal());
        profile.putInt("rank_people", sworn.ordinal());
    }

    /**
     * Checked from highest to lowest, and every threshold of a tier must hold. For example,
     * reputation 70, quest index 6 and 0 bosses fails CHAMPION on bosses and falls to SOLDIER. Any
     * sworn player is at least RECRUIT.
     */
    private static Rank computeRank(ServerPlayer player, Faction sworn) {
        int reputation = MycilianReputation.get(player, sworn);
        int index = FactionData.questIndex(player, sworn);
        int bosses = bossesDefeated(player);
        if (reputation >= 85 && index >= 7 && bosses >= 3) return Rank.HERO;
        if (reputation >= 60 && index >= 5 && bosses >= 1) return Rank.CHAMPION;
        if (reputation >= 30 && index >= 2) return Rank.SOLDIER;
        return Rank.RECRUIT;
    }

    /** Rabais accordé selon le rang. */
    public static int discount(Rank rank) {
        // RECRUIT and NONE get no discount.
        return switch (rank) {
            case SOLDIER -> 1;
            case CHAMPION -> 1;
            case HERO -> 2;
            default -> 0;
        };
    }

    /** Multiplicateur de prime selon le rang. */
    public static double bountyMultiplier(Rank rank) {
        return switch (rank) {
            case CHAMPION -> 1.25;
            case HERO -> 1.5;
            default -> 1.0;
        };
    }

    /**
     * Any faction other than MYCILIAN gets the IGNEEN colour.
     */
    public static int color(Faction faction) {
        return faction == Faction.MYCILIAN ? MYCILIAN_COLOR : IGNEEN_COLOR;
    }

    public static Component rankName(Rank rank, Faction faction) {
        return Component.translatable("title.sydaza.rank." + rank.key() + "." + faction.id);
    }

    // ---- Titres : le server fait foi, le client affiche ----

    private static final String[] BOSSES = {
        "reine_dechue", "seigneur_dechu", "fin_de_la_corruption", "etoile_dechue",
        "colosse_terrasse", "enclume_brisee", "matriarche_terrassee", "ver_des_trefonds_vaincu"
    };

    /**
     * Counts the listed boss advancements, so the result ranges from 0 to 8. An id the server does
     * not know is skipped rather than counted.
     */
    public static int bossesDefeated(ServerPlayer player) {
        int count = 0;
        for (String boss : BOSSES) {
            AdvancementHolder holder = player.server
                .getAdvancements().get(ResourceLocation.fromNamespaceAndPath("sydaza", boss));
            if (holder != null && player.getAdvancements().getOrStartProgress(holder).isDone()) {
                count++;
            }
        }
        return count;
    }

    /** Le titre que porte le joueur : son titre de fin, sinon son rang s'il est assez haut. */
    public static Optional<Component> titleOf(ServerPlayer player) {
        // An end title takes precedence over the rank. The mediator title is used only when no end
        // title is set.
        String end = QuestProfile.endTitle(player);
        Faction people = QuestProfile.finalPeople(player);
        if (end.isEmpty() && Bridges.isMediator(player)) end = "mediateur";
        if (!end.isEmpty()) {
            int color = switch (end) {
                case "mediateur" -> 0xA8E6A1;
                case "pacificateur" -> 0xE9D8FF;
                // Any other end title uses the final people's colour, or a gold-like default when
                // no final people is recorded.
                default -> people == null ? 0xE9C46A : color(people);
            };
            String key = end.equals("conquerant") && people != null
                ? "title.sydaza.end.conquerant." + people.id
                : "title.sydaza.end." + end;
            return Optional.of(Component.translatable(key)
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color)).withBold(true)));
        }
        // RECRUIT and NONE carry no title, so the result is empty for them.
        Rank rank = rankOf(player);
        Faction sworn = FactionData.allegiance(player);
        if (sworn != null && rank.atLeast(Rank.SOLDIER)) {
            return Optional.of(rankName(rank, sworn).copy()
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color(sworn)))));
        }
        return Optional.empty();
    }

    /** Fixe le titre de fin et resynchronise. */
    public static void setEndTitle(ServerPlayer player, String key) {
        QuestProfile.setEndTitle(player, key);
        refresh(player, true);
    }

    /**
     * The brackets and the space take the title's own colour, or gray when the title has none. The
     * name is appended unstyled after them.
     */
    public static Component decorate(Component name, Component title) {
        MutableComponent prefix = Component.literal("[")
            .append(title).append("] ");
        prefix.withStyle(title.getStyle().getColor() == null
            ? Style.EMPTY.withColor(ChatFormatting.GRAY)
            : Style.EMPTY.withColor(title.getStyle().getColor()));
        return Component.empty().append(prefix).append(name);
    }

    /**
     * Each value is an Optional, so a player computed as having no title (empty) is distinct from
     * a player never computed (no entry). refresh uses this to sync on first computation.
     */
    private static final Map<UUID, Optional<Component>> SERVER_TITLES =
        new ConcurrentHashMap<>();
    private static final Map<UUID, Rank> LAST_RANK =
        new ConcurrentHashMap<>();

    /** Client : titre reçu du server (null si non reçu). */
    public static final Map<UUID, Component> CLIENT_TITLES =
        new ConcurrentHashMap<>();

    @Nullable
    public static Component serverTitle(Player player) {
        // Returns null both when no title has been computed and when the player has no title.
        Optional<Component> title = SERVER_TITLES.get(player.getUUID());
        return title == null ? null : title.orElse(null);
    }

    /** Recalcule, annonce les montées de rang, et synchronise si besoin. */
    public static void refresh(ServerPlayer player, boolean force) {
        // The previous value is needed further down to decide whether a sync packet is sent.
        Optional<Component> title = titleOf(player);
        Optional<Component> before = SERVER_TITLES.put(player.getUUID(), title);
        // Le rang est sauvegardé dans le profil et accorde ses advancements.
        Rank rank = rankOf(player);
        // Saving after every recompute is what makes the rank stick, because rankOf later prefers
        // this saved value over a lower computed one.
        saveRank(player, rank);
        Rank previous = LAST_RANK.put(player.getUUID(), rank);
        // No announcement on the first refresh for a player, since there is no previous rank to
        // compare against.
        if (previous != null && rank.ordinal() > previous.ordinal()) {
            promoted(player, rank);
        }
        // Runs on every refresh, so the advancements are granted again each time for every tier
        // reached.
        grantRankAdvancements(player, rank);

        // Display names are refreshed and the title is broadcast only when forced, on the first
        // computation, or when the title actually changed. This keeps the periodic tick from
        // sending packets every time.
        if (force || before == null || !before.equals(title)) {
            player.refreshDisplayName();
            player.refreshTabListName();
            PacketDistributor.sendToAllPlayers(new QuestNetwork.TitleSyncPayload(
                List.of(new QuestNetwork.TitleEntry(player.getUUID(), title))));
        }
    }

    /** Advancements cumulatifs par rang. */
    private static void grantRankAdvancements(ServerPlayer player, Rank rank) {
        if (rank.atLeast(Rank.SOLDIER)) {
            ModAdvancements.grant(
                player, "quetes/rang_soldat");
        }
        if (rank.atLeast(Rank.CHAMPION)) {
            ModAdvancements.grant(
                player, "quetes/rang_champion");
        }
        if (rank.atLeast(Rank.HERO)) {
            ModAdvancements.grant(
                player, "quetes/rang_heros");
        }
    }

    private static void promoted(ServerPlayer player, Rank rank) {
        Faction sworn = FactionData.allegiance(player);
        // Reaching RECRUIT is not announced.
        if (sworn == null || rank == Rank.RECRUIT) return;
        player.sendSystemMessage(
            Component.translatable("message.sydaza.rank_up",
                rankName(rank, sworn),
                Component.translatable(sworn.translationKey()),
                Component.translatable("rank.sydaza.perk." + rank.key()))
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color(sworn)))));
        // A null player argument excludes no one, so nearby players hear the sound too.
        player.level().playSound(null, player.blockPosition(),
            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
            SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    public static void onLogin(ServerPlayer player) {
        // Seeding LAST_RANK before refresh makes previous equal to current, so logging in never
        // counts as a promotion.
        LAST_RANK.put(player.getUUID(), rankOf(player));
        refresh(player, true);
        // After this player's own title has been broadcast, the newcomer receives the cached
        // titles of every online player who has one computed.
        List<QuestNetwork.TitleEntry> all = new ArrayList<>();
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            Optional<Component> title = SERVER_TITLES.get(other.getUUID());
            if (title != null) all.add(new QuestNetwork.TitleEntry(other.getUUID(), title));
        }
        PacketDistributor.sendToPlayer(player,
            new QuestNetwork.TitleSyncPayload(all));
    }

    /**
     * Dropping the entries means the next login starts from a fresh seed and a forced sync.
     */
    public static void onLogout(ServerPlayer player) {
        SERVER_TITLES.remove(player.getUUID());
        LAST_RANK.remove(player.getUUID());
    }

    /** Re-vérifie les promotions parmi tous les joueurs. */
    public static void tick(MinecraftServer server) {
        // Non-forced refresh, so promotions are detected here and packets go out only on title
        // changes.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            refresh(player, false);
        }
    }

    public static void clear() {
        SERVER_TITLES.clear();
        LAST_RANK.clear();
    }

    public static Component describe(ServerPlayer player) {
        Faction sworn = FactionData.allegiance(player);
        Rank rank = rankOf(player);
        if (sworn == null || rank == Rank.NONE) {
            return Component.translatable("rank.sydaza.none");
        }
        return rankName(rank, sworn);
    }

    static long today(ServerPlayer player) {
        return Quests.today(player.level());
    }
}
