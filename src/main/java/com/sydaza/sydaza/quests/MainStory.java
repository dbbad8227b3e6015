package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.bosses.AncientAltarBlock;
import com.sydaza.sydaza.bosses.BossItems;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The main-story steps (RELICS, ANCIENT, then the FINAL choice) layered on top of the faction
 * quest chains. Lives server-side.
 */
public final class MainStory {

    /** Marks the compass the Elder hands out, so a fresh visit can recognise and re-aim it. */
    public static final String COMPASS_TAG = "sydaza_elder_compass";

    private MainStory() {}

    /**
     * The three quest types whose dialogue and progress this class drives. Other types are left to
     * the faction quest code.
     */
    public static boolean handles(Quests.Type type) {
        return type == Quests.Type.RELICS || type == Quests.Type.ANCIENT || type == Quests.Type.FINAL;
    }

    /** Whether the player has completed the mod advancement at this path. */
    static boolean advancement(ServerPlayer player, String path) {
        // Paths resolve under the sydaza namespace. An unregistered path gives null, which
        // counts as not done.
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("sydaza", path));
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    /**
     * A limit of 0 only counts matching items and removes none. Crafting-grid slots are included
     * in the count.
     */
    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(item), 0, player.inventoryMenu.getCraftSlots());
    }

    /** Relics proven, 0 to 2: a relic held or its boss advancement each count as one. */
    public static int relicProof(ServerPlayer player) {
        // Each relic is a yes/no, so holding two spore relics still counts once. The result is
        // always 0, 1 or 2.
        boolean spore = count(player, BossItems.SPORE_RELIC.get()) > 0
                || advancement(player, "reine_dechue");
        boolean ember = count(player, BossItems.EMBER_RELIC.get()) > 0
                || advancement(player, "seigneur_dechu");
        // An Ancient already slain counts like both relics.
        if (elderDone(player)) return 2;
        return (spore ? 1 : 0) + (ember ? 1 : 0);
    }

    /**
     * The Ancient counts as slain if the player has the advancement or is carrying a heart.
     */
    private static boolean elderDone(ServerPlayer player) {
        return advancement(player, "fin_de_la_corruption")
                || count(player, BossItems.ELDER_HEART.get()) > 0;
    }

    /** Refreshes the current main-story quest's progress from what the player has done or carries. */
    public static void updateProgress(ServerPlayer player) {
        // A player with no allegiance has no chain to update.
        Faction fac = FactionData.allegiance(player);
        if (fac == null) return;
        List<Quests.Quest> chain = Quests.chain(fac);
        int index = FactionData.questIndex(player, fac);
        // An index at or past the chain end means the chain is closed, as choose() leaves it.
        if (index >= chain.size()) return;
        Quests.Type type = chain.get(index).type();
        // Only RELICS and ANCIENT keep progress here. Other quest types keep whatever progress
        // they already had.
        if (type == Quests.Type.RELICS) {
            FactionData.setQuestProgress(player, fac, relicProof(player));
        } else if (type == Quests.Type.ANCIENT) {
            FactionData.setQuestProgress(player, fac, elderDone(player) ? 1 : 0);
        }
    }

    // ===== The conversation =====

    /**
     * The Mycilian's lines for a main-story quest. Returns true when the quest is complete and
     * the normal giver hand-off should fire; false when this talk only handled dialogue/items.
     */
    public static boolean talk(ServerPlayer player, MycilianEntity elder, Faction fac,
                               Quests.Quest quest, Consumer<Component> say) {
        // Recompute before reading the progress.
        updateProgress(player);
        // The quest's required count fills the title's placeholder.
        Component title = Component.translatable("quest.sydaza." + quest.key(), quest.count());
        switch (quest.type()) {
            case RELICS -> {
                int proof = relicProof(player);
                // Nothing is said when both relics are proven. The giver hand-off does the
                // talking.
                if (proof >= 2) return true;
                say.accept(Component.translatable("elder.sydaza.quest",
                        title, proof, quest.count()));
                // Missing relics: the Elder offers keys, or else gives a hint.
                if (!ElderKeys.offer(player, fac, say)) {
                    say.accept(Component.translatable("elder.sydaza.relics_hint." + fac.id));
                }
                return false;
            }
            case ANCIENT -> {
                // The heart is taken as proof.
                if (count(player, BossItems.ELDER_HEART.get()) > 0) {
                    // A limit of 1 removes exactly one heart, even if several are carried.
                    player.getInventory().clearOrCountMatchingItems(
                            stack -> stack.is(BossItems.ELDER_HEART.get()), 1,
                            player.inventoryMenu.getCraftSlots());
                    say.accept(Component.translatable("elder.sydaza.ancient_heart"));
                    return true;
                }
                // The heart is checked before the advancement, so a carried heart is always taken,
                // even from a player who already has the advancement.
                if (advancement(player, "fin_de_la_corruption")) {
                    say.accept(Component.translatable("elder.sydaza.ancient_witness"));
                    return true; // completes as a pure conversation
                }
                // The ANCIENT display is always fixed at 0 of 1.
                say.accept(Component.translatable("elder.sydaza.quest",
                        title, 0, 1));
                offerCompass(player, say);
                return false;
            }
            case FINAL -> {
                // A non-zero choice means an ending was already picked. FINAL never returns true
                // here: only choose() closes it.
                if (QuestProfile.finalChoice(player) != 0) {
                    say.accept(Component.translatable("elder.sydaza.no_more"));
                    return false;
                }
                say.accept(Component.translatable("elder.sydaza.final_intro." + fac.id));
                say.accept(Component.translatable("elder.sydaza.final_how"));
                return false;
            }
            default -> { return false; }
        }
    }

    /** Follow-up once a main-story quest has been handed in. */
    public static void afterComplete(ServerPlayer player, Faction fac, Quests.Quest quest,
                                     Consumer<Component> say) {
        if (quest.type() == Quests.Type.RELICS) {
            ModAdvancements.grant(player, "quetes/reliques_reunies");
            say.accept(Component.translatable("elder.sydaza.relics_reveal." + fac.id));
            say.accept(Component.translatable("elder.sydaza.relics_altar"));
            offerCompass(player, say);
        } else if (quest.type() == Quests.Type.ANCIENT) {
            // The next quest is available the same day.
            FactionData.setNextQuestDay(player, fac, Quests.today(player.level()));
            ItemStack letter = new ItemStack(QuestItems.PAGES.get("derniere_lettre").get());
            // If the inventory is full, the letter drops at the player's feet, so it is never
            // lost.
            if (!player.addItem(letter)) player.drop(letter, false);
            say.accept(Component.translatable("elder.sydaza.ancient_done." + fac.id));
        }
    }

    // ===== The compass =====

    /**
     * The dungeon the Elder points to: the stored one while its altar is unfinished, otherwise
     * the known final dungeon near the player (overworld only), which is then stored.
     */
    @Nullable
    public static BlockPos dungeon(ServerPlayer player) {
        // The stored dungeon is tested in the overworld whatever dimension the player is in,
        // because compasses are always aimed there.
        BlockPos dungeon = QuestProfile.dungeon(player);
        if (dungeon != null && !AncientAltarBlock
                .isFinishedAt(player.server.overworld(), dungeon)) return dungeon;
        // Outside the overworld, only an unfinished stored dungeon can be returned.
        if (player.serverLevel().dimension() != Level.OVERWORLD) return null;
        BlockPos finale = Bridges.knownFinalDungeon(player.serverLevel(), player.blockPosition());
        // Storing the result keeps later visits pointing at the same dungeon until its altar is
        // finished.
        if (finale != null) QuestProfile.setDungeon(player, finale);
        return finale;
    }

    /** Whether the current quest still owes the Elder a location ({@link DungeonSearch}). */
    static boolean seekingDungeon(ServerPlayer player) {
        // Returns true only while the current quest is ANCIENT and the Ancient is not yet slain.
        Faction fac = FactionData.allegiance(player);
        if (fac == null) return false;
        List<Quests.Quest> chain = Quests.chain(fac);
        int index = FactionData.questIndex(player, fac);
        return index < chain.size()
                && chain.get(index).type() == Quests.Type.ANCIENT
                && !elderDone(player);
    }

    /** Re-aims a compass the player already has (inventory or ender chest), or gives a new one. */
    public static void offerCompass(ServerPlayer player, Consumer<Component> say) {
        BlockPos dungeon = dungeon(player);
        // DungeonSearch.request's result picks the line: searching when it returns true, unknown
        // otherwise.
        if (dungeon == null) {
            // No known position yet: a search is requested.
            say.accept(Component.translatable(DungeonSearch.request(player)
                    ? "elder.sydaza.dungeon_searching" : "elder.sydaza.dungeon_unknown"));
            return;
        }
        // One compass only: if already carried, it is simply re-aimed.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isCompass(stack)) {
                aimCompass(stack, dungeon);
                say.accept(Component.translatable("elder.sydaza.dungeon_hint",
                        dungeon.getX(), dungeon.getY(), dungeon.getZ()));
                return;
            }
        }
        for (int slot = 0; slot < player.getEnderChestInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getEnderChestInventory().getItem(slot);
            if (isCompass(stack)) {
                aimCompass(stack, dungeon);
                say.accept(Component.translatable("elder.sydaza.dungeon_hint",
                        dungeon.getX(), dungeon.getY(), dungeon.getZ()));
                return;
            }
        }
        ItemStack compass = new ItemStack(Items.COMPASS);
        aimCompass(compass, dungeon);
        // This marker is what isCompass looks for. Without it, every visit would hand out another
        // compass.
        CompoundTag marker = new CompoundTag();
        marker.putBoolean(COMPASS_TAG, true);
        compass.set(DataComponents.CUSTOM_DATA, CustomData.of(marker));
        // If the inventory is full, the compass is dropped rather than lost.
        if (!player.addItem(compass)) player.drop(compass, false);
        say.accept(Component.translatable("elder.sydaza.compass_given",
                dungeon.getX(), dungeon.getY(), dungeon.getZ()));
    }

    private static boolean isCompass(ItemStack stack) {
        // A stack without custom data reads as an empty tag, whose missing key gives false.
        if (stack.isEmpty()) return false;
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean(COMPASS_TAG);
    }

    private static void aimCompass(ItemStack compass, BlockPos dungeon) {
        // With tracked set to false, the compass keeps its target even though no lodestone stands
        // at the dungeon. The dimension is always the overworld.
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                Optional.of(GlobalPos.of(Level.OVERWORLD, dungeon)), false));
        // The name and lore are rewritten on every aim, so the shown coordinates always match the
        // target.
        compass.set(DataComponents.ITEM_NAME,
                Component.translatable("item.sydaza.boussole_de_l_ancien"));
        compass.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("item.sydaza.boussole_de_l_ancien.desc"),
                Component.translatable("map.sydaza.position",
                        dungeon.getX(), dungeon.getY(), dungeon.getZ()))));
    }

    // ===== The final choice =====

    /** Available, on the right faction, before the choice. */
    public static boolean choicePending(ServerPlayer player, Faction fac) {
        // The ending is open only when the player's allegiance matches fac, no choice has been
        // recorded yet, the current quest is FINAL, and Quests.questAvailable allows it.
        if (FactionData.allegiance(player) != fac || QuestProfile.finalChoice(player) != 0) return false;
        List<Quests.Quest> chain = Quests.chain(fac);
        int index = FactionData.questIndex(player, fac);
        return index < chain.size()
                && chain.get(index).type() == Quests.Type.FINAL
                && Quests.questAvailable(player, fac);
    }

    /** 1 = peace with both factions, 2 = conquest for the sworn faction. */
    public static void choose(ServerPlayer player, MycilianEntity elder, Faction fac, int choice,
                              Consumer<Component> say) {
        // Any value other than 1 or 2 is ignored.
        if (choice != 1 && choice != 2) return;
        if (!choicePending(player, fac)) return;
        ServerLevel level = player.serverLevel();
        Faction enemy = fac.enemy();

        // The choice is recorded before any reward, so a repeated call fails choicePending and
        // gives nothing.
        QuestProfile.setFinalChoice(player, choice, fac);
        // Close the chain for good.
        List<Quests.Quest> chain = Quests.chain(fac);
        // Setting the index to the chain's size puts it past the end. updateProgress,
        // seekingDungeon and choicePending then all treat the chain as finished.
        FactionData.setQuestIndex(player, fac, chain.size());
        FactionData.setQuestProgress(player, fac, 0);
        ColonyGrowth.addNear(level, elder.blockPosition(), 12);

        // Currency rewards.
        if (choice == 1) {
            // Peace pays 16 of each faction's currency. Conquest pays 32 of the sworn faction's
            // only.
            giveItem(player, Currency.stack(fac, 16));
            giveItem(player, Currency.stack(enemy, 16));
        } else {
            giveItem(player, Currency.stack(fac, 32));
        }

        Component name = player.getDisplayName();
        if (choice == 1) {
            // Peace brings both to friendly, however far below.
            raiseTo(player, fac, 75);
            raiseTo(player, enemy, 75);
            QuestProfile.setEndTitle(player, "pacificateur");
            // Gift loot rolls at the centre of the Elder's block, with the player as this entity.
            LootParams params =
                    new LootParams.Builder(level)
                            .withParameter(LootContextParams.ORIGIN,
                                    Vec3.atCenterOf(elder.blockPosition()))
                            .withParameter(LootContextParams.THIS_ENTITY, player)
                            .create(LootContextParamSets.GIFT);
            LootTable table =
                    level.getServer().reloadableRegistries().getLootTable(STATUE);
            for (ItemStack gift : table.getRandomItems(params)) giveItem(player, gift);
            ModAdvancements.grant(player, "quetes/pacificateur");
            say.accept(Component.translatable("elder.sydaza.final_peace." + fac.id));
            Calendar.note(CalendarType.STORY)
                    .title(Component.translatable("calendar.sydaza.story.peace_title"))
                    .detail(Component.translatable("message.sydaza.final_peace", name))
                    .record(level)
                    .toastAll(level.getServer());
        } else {
            // Full reputation to the chosen side; the enemy drops to -60 at most.
            MycilianReputation.add(player, fac, 100);
            int enemyValue = MycilianReputation.get(player, enemy);
            // Example: an enemy at 30 gets -90 and lands on -60. An enemy already at -80 is left
            // unchanged.
            if (enemyValue > -60) MycilianReputation.add(player, enemy, -60 - enemyValue);
            QuestProfile.setEndTitle(player, "conquerant");
            // The trophy is signed with the player's name.
            giveItem(player, TrophyItem
                    .conquestTrophy(fac, player.getGameProfile().getName()));
            ModAdvancements.grant(player, "quetes/conquerant");
            say.accept(Component.translatable("elder.sydaza.final_conquest." + fac.id));
            Calendar.note(CalendarType.STORY)
                    .people(fac)
                    .title(Component.translatable("calendar.sydaza.story.conquest_title"))
                    .detail(Component.translatable("message.sydaza.final_conquest",
                            name, Component.translatable(fac.translationKey()),
                            Component.translatable(enemy.translationKey())))
                    .record(level)
                    .toastAll(level.getServer());
        }
        // Both sounds play at the player's position. Passing null as the player means the player
        // hears them too.
        level.playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 1.0F, 0.9F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BELL_BLOCK,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        // Called after all reputation changes, so it reads the final values.
        Ranks.refresh(player, true);
    }

    private static void raiseTo(ServerPlayer player, Faction fac, int value) {
        // Reputation only ever goes up here. Example: 20 with a target of 75 adds 55, while 90
        // stays at 90.
        int current = MycilianReputation.get(player, fac);
        // Exact rise up to the target value.
        if (current < value) MycilianReputation.addExact(player, fac, value - current);
    }

    private static void giveItem(ServerPlayer player, ItemStack stack) {
        // The copy keeps the caller's stack intact, since addItem may use up what it stores.
        // Whatever does not fit is dropped.
        ItemStack copy = stack.copy();
        if (!player.addItem(copy)) player.drop(copy, false);
    }

    // Style.withColor takes a TextColor; small local helper to keep call sites readable.
    private static final class Style {
        static net.minecraft.network.chat.Style color(int rgb) {
            return net.minecraft.network.chat.Style.EMPTY
                    .withColor(TextColor.fromRgb(rgb));
        }
    }

    // ===== Loot tables =====

    /** Loot given with the peace ending. */
    private static final ResourceKey<LootTable>
            STATUE = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "gameplay/statue_de_l_ancien"));
}
