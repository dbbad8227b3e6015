/*
 * Holds the two factions' eight-step main quest chains and their village side-quest pools, and
 * runs everything an elder says and does with a player. Elder actions go through mainQuest or
 * sideQuest, which read progress from FactionData or the colony's per-player side state, check
 * deliveries or counters, and then call completeMain or completeSide to pay rewards, advance the
 * step and add prosperity. Kill and boss events (addKill, creditBoss) and won raids (raidWon) only
 * raise stored progress; nothing completes until the player talks to the elder again. Every line
 * the elder speaks goes through say, so capture can collect a whole exchange as a list of lines
 * instead of chat messages.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.CalendarHooks;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.quests.Bridges;
import com.sydaza.sydaza.quests.ElderKeys;
import com.sydaza.sydaza.quests.MainStory;
import com.sydaza.sydaza.quests.QuestItems;
import com.sydaza.sydaza.quests.VillageQuests;
import com.sydaza.sydaza.ui.ToastSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

public final class Quests {

    /**
     * Prosperity added near the elder's position for each completed main-chain step.
     */
    public static final int MAIN_PROSPERITY = 6;
    /**
     * Prosperity added to the colony itself for each completed side quest, twice the main-step
     * amount.
     */
    public static final int SIDE_PROSPERITY = 12;
    /**
     * Number of side quests each colony offers a player; sideQuests never returns more than this.
     */
    public static final int SIDE_PER_VILLAGE = 5;

    private Quests() {}

    /** A stack of the given people's coins. */
    private static ItemStack coins(Faction people, int n) {
        return Currency.stack(people, n);
    }

    /**
     * DELIVER is checked against the inventory, and KILL_ENEMY, KILL_ANY, QUEEN and LORD against
     * the stored quest progress; the types MainStory.handles accepts are passed to it instead.
     */
    public enum Type { DELIVER, KILL_ENEMY, KILL_ANY, QUEEN, LORD, RELICS, ANCIENT, FINAL }

    /**
     * key names the translation "quest.sydaza.<key>", and some keys are checked by
     * completeMain. A null item means the step has no item to deliver.
     */
    public record Quest(Type type, ItemLike item, int count, ItemStack reward, int reputation, String key) {}

    /**
     * Steps are used in list order, with FactionData.questIndex pointing at the current one. The
     * Mycilian chain has the Igneen as its scouting target and the lord as its boss. Its fourth
     * step is keyed "embers_seal", which completeMain checks to give the lord hint. The final step
     * has an empty reward, so completeMain pays nothing for it.
     */
    private static final List<Quest> MYCILIAN_CHAIN = List.of(
        new Quest(Type.KILL_ENEMY, null, 5, coins(Faction.MYCILIAN, 8), 10, "scout_igneen"),
        new Quest(Type.DELIVER, ModItems.FORGE_EMBER.get(), 6, new ItemStack(Items.DIAMOND, 2), 10, "embers"),
        new Quest(Type.KILL_ANY, null, 20, new ItemStack(Items.DIAMOND, 4), 15, "hunt"),
        new Quest(Type.DELIVER, ModItems.FORGE_EMBER.get(), 8, new ItemStack(ModItems.FORGE_SEAL.get()), 20, "embers_seal"),
        new Quest(Type.LORD, null, 1, new ItemStack(Items.NETHERITE_INGOT, 3), 40, "lord"),
        new Quest(Type.RELICS, null, 2, new ItemStack(Items.DIAMOND, 4), 15, "relics"),
        new Quest(Type.ANCIENT, null, 1, new ItemStack(Items.NETHERITE_INGOT, 2), 30, "ancient"),
        new Quest(Type.FINAL, null, 1, ItemStack.EMPTY, 0, "final"));

    /**
     * Mirror of the Mycilian chain with spore items and the queen boss. Its fourth step's key
     * "shards_heart" is what completeMain uses to trigger the queen hint.
     */
    private static final List<Quest> IGNEEN_CHAIN = List.of(
        new Quest(Type.KILL_ENEMY, null, 5, coins(Faction.IGNEEN, 8), 10, "scout_spore"),
        new Quest(Type.DELIVER, ModItems.SPORE_SHARD.get(), 6, new ItemStack(Items.DIAMOND, 2), 10, "shards"),
        new Quest(Type.KILL_ANY, null, 20, new ItemStack(Items.DIAMOND, 4), 15, "hunt"),
        new Quest(Type.DELIVER, ModItems.SPORE_SHARD.get(), 8, new ItemStack(ModItems.SPORE_HEART.get()), 20, "shards_heart"),
        new Quest(Type.QUEEN, null, 1, new ItemStack(Items.NETHERITE_INGOT, 3), 40, "queen"),
        new Quest(Type.RELICS, null, 2, new ItemStack(Items.DIAMOND, 4), 15, "relics"),
        new Quest(Type.ANCIENT, null, 1, new ItemStack(Items.NETHERITE_INGOT, 2), 30, "ancient"),
        new Quest(Type.FINAL, null, 1, ItemStack.EMPTY, 0, "final"));

    /**
     * Any faction other than MYCILIAN gets the Igneen chain.
     */
    public static List<Quest> chain(Faction faction) {
        return faction == Faction.MYCILIAN ? MYCILIAN_CHAIN : IGNEEN_CHAIN;
    }

    /**
     * DELIVER, LAVA_FISH and DEFEND are resolved in sideQuest itself; the remaining types are
     * counted elsewhere and handed in through VillageQuests.finish.
     */
    public enum SideType {
        DELIVER,
        // Defend the village against a raid
        DEFEND,
        ESCORT,
        CLEAR_MINE,
        FIND_LOST,
        LAVA_FISH,
        GROW
    }

    /**
     * Item is only read for DELIVER; count is the target the stored progress or the delivered
     * amount must reach.
     */
    public record SideQuest(SideType type, ItemLike item, int count, ItemStack reward, String key) {}

    /**
     * Legacy Mycilian pool of eight quests, of which sideQuests draws five; the keys must stay
     * unique, since duplicates are filtered by key.
     */
    private static final List<SideQuest> MYCILIAN_SIDE = List.of(
        new SideQuest(SideType.DELIVER, ModItems.DEEP_WHEAT.get(), 12, coins(Faction.MYCILIAN, 6), "wheat"),
        new SideQuest(SideType.DELIVER, ModItems.MINER_STEW.get(), 4, new ItemStack(Items.EXPERIENCE_BOTTLE, 8), "stew"),
        new SideQuest(SideType.DELIVER, Items.AMETHYST_SHARD, 16, coins(Faction.MYCILIAN, 10), "amethyst"),
        new SideQuest(SideType.DELIVER, Items.GOLD_INGOT, 6, new ItemStack(Items.DIAMOND, 1), "gold"),
        new SideQuest(SideType.DELIVER, ModItems.GLOW_CAP.get(), 10, coins(Faction.MYCILIAN, 8), "glowcaps"),
        new SideQuest(SideType.DELIVER, ModItems.CAMP_BREAD.get(), 8, coins(Faction.MYCILIAN, 6), "bread"),
        new SideQuest(SideType.DELIVER, Items.IRON_INGOT, 12, coins(Faction.MYCILIAN, 8), "iron"),
        new SideQuest(SideType.DEFEND, null, 1, new ItemStack(Items.DIAMOND, 3), "defend")
    );

    /**
     * Legacy Igneen pool; its "gold", "bread", "iron" and "defend" keys are shared with the
     * Mycilian pool, but a colony only ever draws from its own faction's pool.
     */
    private static final List<SideQuest> IGNEEN_SIDE = List.of(
        new SideQuest(SideType.DELIVER, ModItems.EMBER_PEPPER.get(), 12, coins(Faction.IGNEEN, 6), "pepper"),
        new SideQuest(SideType.DELIVER, ModItems.EMBER_STEW.get(), 4, new ItemStack(Items.EXPERIENCE_BOTTLE, 8), "ember_stew"),
        new SideQuest(SideType.DELIVER, Items.QUARTZ, 16, coins(Faction.IGNEEN, 10), "quartz"),
        new SideQuest(SideType.DELIVER, Items.GOLD_INGOT, 6, new ItemStack(Items.DIAMOND, 1), "gold"),
        new SideQuest(SideType.DELIVER, Items.MAGMA_BLOCK, 10, coins(Faction.IGNEEN, 8), "magma"),
        new SideQuest(SideType.DELIVER, ModItems.CAMP_BREAD.get(), 8, coins(Faction.IGNEEN, 6), "bread"),
        new SideQuest(SideType.DELIVER, Items.IRON_INGOT, 12, coins(Faction.IGNEEN, 8), "iron"),
        new SideQuest(SideType.DEFEND, null, 1, new ItemStack(Items.DIAMOND, 3), "defend")
    );

    // Newer side quest styles
    private static final List<SideQuest> MYCILIAN_NEW = List.of(
            new SideQuest(SideType.ESCORT, null, 1, coins(Faction.MYCILIAN, 12), "escort"),
            new SideQuest(SideType.CLEAR_MINE, null, 8, new ItemStack(Items.DIAMOND, 2), "clear_mine"),
            new SideQuest(SideType.FIND_LOST, null, 1, coins(Faction.MYCILIAN, 12), "lost"),
            new SideQuest(SideType.LAVA_FISH, null, 6, coins(Faction.MYCILIAN, 10), "lava_fish"),
            new SideQuest(SideType.GROW, null, 16, new ItemStack(QuestItems.byId("engrais_de_spores"), 8), "grow")
    );
    /**
     * Newer Igneen styles; none of their keys appear in the legacy pool, so the key duplicate
     * check in sideQuests only rejects legacy quests.
     */
    private static final List<SideQuest> IGNEEN_NEW = List.of(
            new SideQuest(SideType.ESCORT, null, 1, coins(Faction.IGNEEN, 12), "escort"),
            new SideQuest(SideType.CLEAR_MINE, null, 8, new ItemStack(Items.DIAMOND, 2), "clear_mine"),
            new SideQuest(SideType.FIND_LOST, null, 1, coins(Faction.IGNEEN, 12), "lost"),
            new SideQuest(SideType.LAVA_FISH, null, 6, coins(Faction.IGNEEN, 10), "lava_fish"),
            new SideQuest(SideType.GROW, null, 16, new ItemStack(QuestItems.byId("cendre_fertilisante"), 8), "grow")
    );

    /** 5 side quests for a colony of this faction, seeded by its position so they stay
     *  stable. The colony keeps as many shuffled legacy quests as VillageQuests.legacyKeep
     *  allows; the rest alternate between the new and legacy pools without duplicates. */
    public static List<SideQuest> sideQuests(Faction villageFaction, ColonySavedData.Colony colony) {
        // A fresh copy is shuffled, so the shared immutable pool is never reordered.
        List<SideQuest> legacy = new ArrayList<>(villageFaction == Faction.MYCILIAN ? MYCILIAN_SIDE : IGNEEN_SIDE);
        // Seeding with the colony centre gives the same order on every call; sideQuest and raidWon
        // rebuild the list each time, and the stored side-quest index only refers to the same
        // quest if the list comes out identical.
        Collections.shuffle(legacy, new Random(colony.center.asLong()));
        // With eight legacy entries this always keeps five; the Math.min only matters for a
        // smaller pool.
        legacy = legacy.subList(0, Math.min(SIDE_PER_VILLAGE, legacy.size()));
        // keep must lie between 0 and SIDE_PER_VILLAGE for the subList below; five or more returns
        // the plain legacy list.
        int keep = VillageQuests.legacyKeep(colony);
        if (keep >= SIDE_PER_VILLAGE) return legacy;

        List<SideQuest> result = new ArrayList<>(legacy.subList(0, keep));
        // A second seed derived from the centre keeps the new mix stable as well, while giving a
        // different sequence from the legacy shuffle.
        Random rng = new Random(colony.center.asLong() * 31L + 1_100L);
        List<SideQuest> fresh = new ArrayList<>(villageFaction == Faction.MYCILIAN ? MYCILIAN_NEW : IGNEEN_NEW);
        List<SideQuest> old = new ArrayList<>(villageFaction == Faction.MYCILIAN ? MYCILIAN_SIDE : IGNEEN_SIDE);
        // Both pools are shuffled from the same generator in this fixed order; swapping the two
        // calls would change every colony's list.
        Collections.shuffle(fresh, rng);
        Collections.shuffle(old, rng);
        boolean useFresh = true;
        while (result.size() < SIDE_PER_VILLAGE && (!fresh.isEmpty() || !old.isEmpty())) {
            // Picks the new pool on fresh turns while it has entries, and falls back to it
            // whenever the old pool is empty. Example with keep = 2: fresh, old, fresh fills slots
            // three to five, unless an old pick repeats a kept key.
            List<SideQuest> source = useFresh && !fresh.isEmpty() || old.isEmpty() ? fresh : old;
            SideQuest quest = source.remove(0);
            // Only legacy draws can repeat a kept quest, because the kept ones come from the same
            // pool; a rejected pick does not flip useFresh, so the same pool is tried again.
            boolean duplicate = result.stream().anyMatch(existing -> existing.key().equals(quest.key()));
            if (!duplicate) {
                result.add(quest);
                // The turn only alternates after a successful add.
                useFresh = !useFresh;
            }
        }
        // Can hold fewer than five quests only if both pools run dry first.
        return result;
    }

    // ===== Elder interaction =====

    /** While set, elder lines are collected here instead of being sent to chat. */
    private static final ThreadLocal<List<Component>> CAPTURE = new ThreadLocal<>();

    /** Runs {@code r} with all elder output captured, returning the lines. */
    public static List<Component> capture(Runnable r) {
        // The list is installed before r runs, so every say call made inside it, however deep,
        // lands here.
        List<Component> lines = new ArrayList<>();
        CAPTURE.set(lines);
        // The finally clears the slot even if r throws, so later elder lines on this thread go to
        // chat again; if r throws, the exception propagates and no lines are returned.
        try { r.run(); } finally { CAPTURE.remove(); }
        return lines;
    }

    /**
     * Single exit point for elder speech; without capture active, lines go to chat (false means
     * not the action bar).
     */
    private static void say(ServerPlayer player, Component message) {
        List<Component> capture = CAPTURE.get();
        if (capture != null) capture.add(message);
        else player.displayClientMessage(message, false);
    }

    /**
     * Custom-data key holding the faction id and step index that mark a map as belonging to one
     * chain step.
     */
    private static final String MAP_TAG = "sydaza_quest_map";
    /** Cooldown before the elder can call another raid on the same colony. */
    private static final long ELDER_RAID_DELAY = 6_000L;

    /** Elder opening line: faction + current standing level. */
    public static void greeting(ServerPlayer player, MycilianEntity elder) {
        // Shows the player's relation with the elder's own faction, not with the faction they
        // swore to.
        Faction faction = elder.getFaction();
        int relation = MycilianReputation.get(player, faction);
        MycilianReputation.Level level = MycilianReputation.levelOf(relation);
        say(player, Component.translatable("elder.sydaza.standing",
            Component.translatable(faction.translationKey()),
            Component.translatable(level.translationKey()), relation));
        if (level == MycilianReputation.Level.HOSTILE) {
            say(player, Component.translatable("elder.sydaza.hostile"));
        }
    }

    /** Hostile players may pay one coin of the elder's currency to improve their standing. */
    public static void tribute(ServerPlayer player, MycilianEntity elder) {
        // Only a hostile standing can be bought up; any other level gets the needless reply and no
        // coin is taken.
        int relation = MycilianReputation.get(player, elder.getFaction());
        if (MycilianReputation.levelOf(relation) != MycilianReputation.Level.HOSTILE) {
            say(player, Component.translatable("elderui.sydaza.tribute_needless"));
        } else if (Currency.take(player, elder.getFaction(), 1)) {
            // The gain is capped at 3 and at the gap to -19. Example: at -30 the gap is 11, so +3;
            // at -20 the gap is 1, so +1, which leaves the relation at -19.
            MycilianReputation.addExact(player, elder.getFaction(),
                Math.min(3, -19 - relation));
            say(player, Component.translatable("elder.sydaza.tribute"));
        } else {
            say(player, Component.translatable("elderui.sydaza.no_emerald",
                Currency.name(elder.getFaction())));
        }
    }

    /** Main-story interaction of the elder. */
    public static void mainQuestAction(ServerPlayer player, MycilianEntity elder) {
        // Main quests are only served to players sworn to this elder's faction; unsworn players
        // get the pledge offer.
        Faction faction = elder.getFaction();
        Faction sworn = FactionData.allegiance(player);
        if (sworn == faction) mainQuest(player, elder, faction);
        else if (sworn == null) say(player, Component.translatable("elder.sydaza.pledge_offer"));
        else say(player, Component.translatable("elder.sydaza.serves_other",
            Component.translatable(sworn.translationKey())));
    }

    /** Side-quest interaction of the elder. */
    public static void sideQuestAction(ServerPlayer player, MycilianEntity elder) {
        // Side quests need no pledge; sideQuest itself still needs a colony of this faction near
        // the elder.
        sideQuest(player, elder, elder.getFaction());
    }

    /** Pledging interaction of the elder (see {@link #swear}). */
    public static void swearAction(ServerPlayer player, MycilianEntity elder) {
        // Passes the current allegiance so swear can tell a first pledge from a switch.
        swear(player, elder.getFaction(), FactionData.allegiance(player));
    }

    /* ===== Pledging ===== */

    /** A pledge favours one's family and breaks with the other (heavily). */
    private static final int SWEAR_BONUS = 10, BETRAYAL_PENALTY = 40;

    /**
     * Re-swearing to the same faction only prints a message and changes no reputation.
     */
    private static void swear(ServerPlayer player, Faction faction, Faction sworn) {
        if (sworn == faction) { say(player, Component.translatable("elder.sydaza.already")); return; }
        // The allegiance is set before reputation changes, and the penalty below goes to the
        // previous faction. Example: switching from Igneen to Mycilian gives +10 Mycilian and -40
        // Igneen.
        FactionData.setAllegiance(player, faction);
        ModAdvancements.grant(player, "serment_d_allegeance"); // Swore allegiance
        MycilianReputation.add(player, faction, SWEAR_BONUS);
        if (sworn == null) {
            say(player, Component.translatable("elder.sydaza.pledged",
                Component.translatable(faction.translationKey())));
        } else {
            MycilianReputation.add(player, sworn, -BETRAYAL_PENALTY);
            say(player, Component.translatable("elder.sydaza.switched",
                Component.translatable(sworn.translationKey())));
        }
    }

    /** Current in-world day (game time / 24000). */
    public static long today(Level level) {
        // 24,000 game ticks make one day, so game time 50,000 is day 2.
        return level.getGameTime() / 24_000L;
    }

    /** Whether the player may take a new main quest for the faction today. */
    public static boolean questAvailable(ServerPlayer player, Faction faction) {
        // nextQuestDay is set by completeMain; a player who has not completed a step yet passes if
        // the stored default is 0 or lower.
        return today(player.level()) >= FactionData.nextQuestDay(player, faction);
    }

    /* ===== Main quest ===== */

    private static void mainQuest(ServerPlayer player, MycilianEntity elder, Faction faction) {
        // The cooldown is checked before the chain index, so even a finished chain answers
        // come_back during a cooldown.
        if (!questAvailable(player, faction)) {
            say(player, Component.translatable("elder.sydaza.come_back")); return;
        }
        List<Quest> chain = chain(faction);
        int index = FactionData.questIndex(player, faction);
        if (index >= chain.size()) {
            say(player, Component.translatable("elder.sydaza.no_more")); return;
        }
        Quest q = chain.get(index);
        // Steps that MainStory handles skip the generic delivery and counter logic; completion
        // happens only when MainStory.talk returns true.
        if (MainStory.handles(q.type())) {
            if (MainStory.talk(player, elder, faction, q, l -> say(player, l))) {
                completeMain(player, elder, faction, q, index);
                MainStory.afterComplete(player, faction, q, l -> say(player, l));
            }
            return;
        }
        Component objective = Component.translatable("quest.sydaza." + q.key(), q.count());
        if (q.type() == Type.DELIVER) {
            Item wanted = q.item().asItem();
            // A limit of 0 only counts matching items, crafting slots included, without removing
            // any.
            int has = player.getInventory().clearOrCountMatchingItems(s -> s.is(wanted), 0, player.inventoryMenu.getCraftSlots());
            if (has >= q.count()) {
                // The second call removes exactly count items; it only runs after the count showed
                // enough, so a delivery never takes a partial amount.
                player.getInventory().clearOrCountMatchingItems(s -> s.is(wanted), q.count(), player.inventoryMenu.getCraftSlots());
                completeMain(player, elder, faction, q, index);
            } else {
                say(player, Component.translatable("elder.sydaza.quest", objective, has, q.count()));
            }
        } else {
            // Kill and boss steps read the counter filled by addKill or creditBoss.
            int progress = FactionData.questProgress(player, faction);
            if (progress >= q.count()) {
                completeMain(player, elder, faction, q, index);
            } else {
                say(player, Component.translatable("elder.sydaza.quest", objective, progress, q.count()));
                // Each visit offers the step's map again; offerMap itself skips players who
                // already hold it.
                offerMap(player, faction, index);
                // Boss quests: point at the boss site
                if (q.type() == Type.QUEEN) bossHint(player, "queen");
                else if (q.type() == Type.LORD) bossHint(player, "lord");
            }
        }
    }

    /** Rewards + chain advancement, shared by solved and claimed quests. */
    private static void completeMain(ServerPlayer player, MycilianEntity elder, Faction faction, Quest q, int index) {
        // Cooldown before the next main quest
        FactionData.setNextQuestDay(player, faction,
                today(player.level()) + SydazaConfig.INSTANCE.questCooldownDays.get());
        // Pay in the faction's own currency.
        if (!q.reward().isEmpty()) give(player, Currency.convert(q.reward(), faction));
        // Advancing the index and zeroing the progress together means the next step starts from
        // zero; progress left over from a kill step does not carry into the next step.
        FactionData.setQuestIndex(player, faction, index + 1);
        FactionData.setQuestProgress(player, faction, 0);
        MycilianReputation.add(player, faction, q.reputation());
        // Prosperity goes to whatever colony ColonyGrowth.addNear finds around the elder's
        // position.
        ColonyGrowth.addNear(player.serverLevel(), elder.blockPosition(), Quests.MAIN_PROSPERITY);
        say(player, Component.translatable("elder.sydaza.complete"));
        // The toast repeats the objective text with its count, the same text the player saw while
        // working on the step.
        ToastSender.send(player, ToastSender.Kind.QUEST_MAIN, Component.translatable("quest.sydaza." + q.key(), q.count()));
        // A map for the next step, if it has a target.
        offerMap(player, faction, index + 1);
        // The delivery before a boss quest: point at the boss.
        if (q.key().equals("embers_seal")) {
            // Because the index is already advanced, these hints refer to the boss step that now
            // comes next in the chain.
            say(player, Component.translatable("elder.sydaza.embers_given"));
            bossHint(player, "lord");
        }
        else if (q.key().equals("shards_heart")) {
            say(player, Component.translatable("elder.sydaza.heart_given"));
            bossHint(player, "queen");
        }
        // The next quest is the relic chase: hand over the keys.
        List<Quest> chain = chain(faction);
        // Keys are offered when the step after the completed one is the relic chase, that is, when
        // the boss step is handed in.
        if (index + 1 < chain.size() && chain.get(index + 1).type() == Type.RELICS) {
            ElderKeys.offer(player, faction, l -> say(player, l));
        }
    }

    /** Tells where the boss is, coordinates rounded to 16 blocks, or that its site is unknown. */
    private static void bossHint(ServerPlayer player, String boss) {
        // The search starts from the player's position, not the elder's.
        BlockPos site = bossSite(player.serverLevel(), player.blockPosition(), boss);
        if (site == null) {
            say(player, Component.translatable("elder.sydaza." + boss + "_unknown"));
        } else {
            // Each axis is rounded to the nearest multiple of 16: x = 37 gives 37/16 = 2.31,
            // rounded 2, hint 32; x = -40 gives -2.5, which Math.round takes to -2, hint -32.
            say(player, Component.translatable("elder.sydaza." + boss + "_hint",
                    Math.round(site.getX() / 16.0) * 16, Math.round(site.getY() / 16.0) * 16,
                    Math.round(site.getZ() / 16.0) * 16));
        }
    }

    /**
     * Position a marker map is pinned to for the given chain step: enemy kills →
     * nearest enemy base (or lair); queen → nearest lair; lord → nearest fortress;
     * ancient → known final dungeon. Null when the step has no target.
     */
    @Nullable
    public static BlockPos mapTarget(ServerLevel level, BlockPos origin, Faction faction, Quest q) {
        // 20,000 is passed as the search limit to every lookup below.
        ColonySavedData data = ColonySavedData.get(level);
        return switch (q.type()) {
            case KILL_ENEMY -> {
                // The enemy's bases come first; only when the enemy is the Mycilian and none is
                // found does the search fall back to a lair.
                ColonySavedData.Base base = data.nearestBaseOf(level, origin, 20_000, faction.enemy());
                yield base != null ? base.pos()
                        : faction.enemy() == Faction.MYCILIAN ? data.nearestLair(level, origin, 20_000) : null;
            }
            case QUEEN -> {
                BlockPos lair = data.nearestLair(level, origin, 20_000);
                // The marker is shifted 2 up and 1 along z from the lair position.
                yield lair == null ? null : lair.offset(0, 2, 1);
            }
            case LORD -> {
                ColonySavedData.Base fort = data.nearestBase(level, origin, 20_000, "fortress");
                // The fortress marker is shifted one block along z.
                yield fort == null ? null : fort.pos().offset(0, 0, 1);
            }
            case ANCIENT -> Bridges.knownFinalDungeon(level, origin);
            // Deliveries, relics and the final step have no map target.
            default -> null; // other steps have no map target
        };
    }

    /** Gives the chain's marker map unless the player already holds this step's one
     *  in the inventory or ender chest. */
    private static void offerMap(ServerPlayer player, Faction faction, int mainStep) {
        List<Quest> chain = chain(faction);
        // Called with index + 1 after the last step, so this guard covers finishing the chain.
        if (mainStep >= chain.size()) return;
        Quest q = chain.get(mainStep);
        // mapTarget can return a spot for ANCIENT, but that step never gets a map here.
        if (q.type() == Type.ANCIENT) return;   // no map for the ancient step
        ServerLevel level = player.serverLevel();
        BlockPos target = mapTarget(level, player.blockPosition(), faction, q);
        if (target == null) return;
        // The tag is the faction's id, a colon and the step index, so maps for other steps or the
        // other faction do not block a new one.
        String stepTag = faction.id + ":" + mainStep;
        Inventory inv = player.getInventory();
        // Both the inventory and the ender chest are scanned, so a map stored in either stops a
        // duplicate.
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (isQuestMap(inv.getItem(i), stepTag)) return;
        for (int i = 0; i < player.getEnderChestInventory().getContainerSize(); i++)
            if (isQuestMap(player.getEnderChestInventory().getItem(i), stepTag)) return;
        // Kill-enemy steps get the generic garrison label; only boss steps get their own.
        String kind = q.type() == Type.LORD ? "lord" : q.type() == Type.QUEEN ? "queen" : "garrison";
        ItemStack map = MapHelper.make(level, target,
            Component.translatable("map.sydaza." + kind), MapDecorationTypes.RED_X);
        CompoundTag tag = new CompoundTag();
        tag.putString(MAP_TAG, stepTag);
        // The tag is written after MapHelper.make and replaces any custom data the map carried.
        map.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        give(player, map);
        say(player, Component.translatable("elder.sydaza.map_given"));
    }

    private static boolean isQuestMap(ItemStack stack, String stepTag) {
        // A stack without the tag reads an empty string, which never matches a tag containing a
        // colon.
        return !stack.isEmpty()
            && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(MAP_TAG).equals(stepTag);
    }

    /** Nearest known boss site
     *  (queen: spore lair; lord: fortress). */
    public static BlockPos bossSite(ServerLevel level, BlockPos origin, String kind) {
        // Any kind other than "queen" is treated as the lord and searches for a fortress.
        ColonySavedData data = ColonySavedData.get(level);
        if (kind.equals("queen")) return data.nearestLair(level, origin, 20_000);
        ColonySavedData.Base fort = data.nearestBase(level, origin, 20_000, "fortress");
        return fort == null ? null : fort.pos();
    }

    /* ===== Village quest ===== */

    private static void sideQuest(ServerPlayer player, MycilianEntity elder, Faction faction) {
        ServerLevel level = player.serverLevel();
        ColonySavedData data = ColonySavedData.get(level);
        // The nearest colony within 40 of the elder; if it belongs to another faction, the elder
        // says nothing at all.
        ColonySavedData.Colony colony = data.nearest(level, elder.blockPosition(), 40, faction);
        if (colony == null || colony.faction != faction) return;

        List<SideQuest> chain = sideQuests(faction, colony);
        // The array is shared with completeSide, which increments it in place before writing it
        // back.
        int[] st = colony.sideState(player.getUUID()); // [index, progress]
        // Once the index reaches the list size, this colony has nothing more for the player.
        if (st[0] >= chain.size()) { say(player, Component.translatable("elder.sydaza.side_done")); return; }
        SideQuest q = chain.get(st[0]);
        Component objective = Component.translatable("side.sydaza." + q.key(), q.count());

        if (q.type() == SideType.DELIVER) {
            Item wanted = q.item().asItem();
            // Same count-then-remove pattern as main deliveries, with crafting slots counted too.
            int has = player.getInventory().clearOrCountMatchingItems(s -> s.is(wanted), 0, player.inventoryMenu.getCraftSlots());
            if (has >= q.count()) {
                player.getInventory().clearOrCountMatchingItems(s -> s.is(wanted), q.count(), player.inventoryMenu.getCraftSlots());
                completeSide(player, level, data, colony, faction, q, st);
            } else {
                say(player, Component.translatable("elder.sydaza.side_quest", objective, has, q.count()));
            }
        } else if (q.type() == SideType.LAVA_FISH) {
            // Queried with 0 first; the count is passed only when enough catches are recorded.
            int has = VillageQuests.lavaCatches(player, 0);
            if (has >= q.count()) { VillageQuests.lavaCatches(player, q.count()); completeSide(player, level, data, colony, faction, q, st); }
            else say(player, Component.translatable("elder.sydaza.side_quest", objective, has, q.count()));
        } else if (q.type() == SideType.DEFEND) {
            // Defend progress is set only by raidWon; until then each visit tries to call a raid.
            int slaughtered = st[1];
            if (slaughtered >= q.count()) completeSide(player, level, data, colony, faction, q, st);
            else { callRaid(player, level, data, colony); say(player, Component.translatable("elder.sydaza.side_quest", objective, slaughtered, q.count())); }
        } else {
            int progress = st[1];
            // Objective reached: hand the quest in at the elder.
            if (progress >= q.count()) { VillageQuests.finish(player, colony); completeSide(player, level, data, colony, faction, q, st); return; }
            VillageQuests.talk(player, elder, level, colony, q, l -> say(player, l));
            say(player, Component.translatable("elder.sydaza.side_quest", objective, progress, q.count()));
        }
    }

    /**
     * Game time of the last successful raid call per colony key, held in memory only.
     */
    private static final Map<String, Long> ELDER_RAID_AT = new HashMap<>();

    /** Starts a raid on the colony, at most once per cooldown. */
    private static void callRaid(ServerPlayer player, ServerLevel level,
                                 ColonySavedData data, ColonySavedData.Colony colony) {
        String key = CalendarHooks.colonyKey(colony);
        Long due = ELDER_RAID_AT.get(key);
        long now = level.getGameTime();
        // Raids happen at most once per ELDER_RAID_DELAY, 6,000 ticks or five minutes at 20 ticks
        // per second. Example: called at 10,000, now 13,000 leaves 3,000; now 17,000 gives a
        // negative value, so a raid is allowed.
        long remaining = due != null && now >= due ? due + ELDER_RAID_DELAY - now : 0;
        // The order matters: a running raid, peaceful difficulty and the cooldown are all reported
        // before a new raid is tried.
        if (ColonyRaid.isActive(colony)) {
            say(player, Component.translatable("elder.sydaza.raid_underway"));
        } else if (level.getDifficulty() == Difficulty.PEACEFUL) {
            say(player, Component.translatable("elder.sydaza.defend_peaceful"));
        } else if (remaining > 0) {
            // Ticks are turned into whole minutes rounding up: 3,000 gives (3,000 + 1,199) / 1,200
            // = 3.
            say(player, Component.translatable("elder.sydaza.defend_wait",
                (remaining + 1_199) / 1_200));
        } else if (ColonyRaid.start(level, data, colony) > 0) {
            ELDER_RAID_AT.put(key, now);
            say(player, Component.translatable("elder.sydaza.defend_call"));
        }
    }

    private static void completeSide(ServerPlayer player, ServerLevel level, ColonySavedData data,
                                      ColonySavedData.Colony colony, Faction faction, SideQuest q, int[] st) {
        // Pay in the faction's own currency.
        give(player, Currency.convert(q.reward(), faction));
        // Advancing and zeroing progress here means the next side quest starts from zero; setDirty
        // makes the colony data save the new state.
        st[0]++; st[1] = 0;
        colony.setSideState(player.getUUID(), st);
        data.setDirty();
        // Side quests give a fixed +5 reputation whatever the quest.
        MycilianReputation.add(player, faction, 5);
        ColonyGrowth.add(level, data, colony, Quests.SIDE_PROSPERITY);
        say(player, Component.translatable("elder.sydaza.side_complete"));
        ToastSender.send(player, ToastSender.Kind.QUEST_SIDE, Component.translatable("side.sydaza." + q.key(), q.count()));
    }

    /** A won raid fulfils the player's pending defend quest in that colony. */
    public static void raidWon(ServerPlayer player, ServerLevel level,
                               ColonySavedData data, ColonySavedData.Colony colony) {
        // Rebuilds the same seeded list that sideQuest uses, so st[0] points at the same quest.
        List<SideQuest> chain = sideQuests(colony.faction, colony);
        int[] st = colony.sideState(player.getUUID());
        if (st[0] >= chain.size() || chain.get(st[0]).type() != SideType.DEFEND) return;
        // Progress is filled to the quest's count, so the next elder visit completes the quest
        // instead of calling another raid.
        st[1] = chain.get(st[0]).count();
        colony.setSideState(player.getUUID(), st);
        data.setDirty();
        say(player, Component.translatable("elder.sydaza.defend_done"));
    }

    private static void give(ServerPlayer player, ItemStack reward) {
        // Reward stacks are shared constants in the quest records, and addItem shrinks the stack
        // it is given, so only a copy is handed over.
        ItemStack s = reward.copy();
        player.addItem(s);
        // Whatever did not fit in the inventory is dropped at the player.
        if (!s.isEmpty()) player.drop(s, false);
    }

    /* ===== Kill tracking ===== */

    /** On a kill: KILL_ENEMY counts only the matching People, KILL_ANY any kill. */
    public static void addKill(ServerPlayer player, Type type, @org.jetbrains.annotations.Nullable Faction victimPeople) {
        for (Faction faction : Faction.values()) {
            // Each faction whose enemy is the victim's People gets credit for a KILL_ENEMY kill;
            // KILL_ANY ignores victimPeople and checks every faction.
            if (type == Type.KILL_ENEMY && (victimPeople == null || faction.enemy() != victimPeople)) continue;
            List<Quest> chain = chain(faction);
            int index = FactionData.questIndex(player, faction);
            if (index >= chain.size()) continue;
            Quest q = chain.get(index);
            // Kills during a cooldown do not count, because the step is not yet available.
            if (q.type() != type || !questAvailable(player, faction)) continue;
            // Progress is clamped to the quest count, so extra kills never push it past the
            // target.
            int progress = Math.min(q.count(), FactionData.questProgress(player, faction) + 1);
            FactionData.setQuestProgress(player, faction, progress);
            player.displayClientMessage(Component.translatable("elder.sydaza.kill_progress",
                progress, q.count()), true);
        }
    }

    /** Progress from a boss kill: a matching QUEEN/LORD quest gets its progress filled. */
    public static void creditBoss(ServerPlayer player, Type bossType, String completeKey) {
        // Unlike addKill, there is no cooldown check, so a boss kill counts even while the step is
        // not yet available.
        for (Faction faction : Faction.values()) {
            List<Quest> chain = chain(faction);
            int index = FactionData.questIndex(player, faction);
            if (index >= chain.size()) continue;
            if (chain.get(index).type() == bossType) {
                // Filling progress to the count lets the next elder visit complete the step; the
                // message is sent once per matching faction.
                FactionData.setQuestProgress(player, faction, chain.get(index).count());
                player.displayClientMessage(Component.translatable(completeKey), false);
            }
        }
    }
}
