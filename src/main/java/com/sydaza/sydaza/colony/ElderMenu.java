/*
 * Builds and sends the Elder screen for one player, and carries out that screen's button presses.
 * Both open and handle end in send. send reads the player's reputation and allegiance for the
 * Elder's faction, looks up the nearest colony of that faction, lists that colony's daily orders
 * with the player's progress on each, and sends all of this in one payload together with the chat
 * lines the action produced. handle first drops stale or invalid requests and then runs the
 * action. Most actions are refused while reputation is HOSTILE, but TRIBUTE runs only in that
 * state.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.colony.social.SocialHooks;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ElderMenuPayload;
import com.sydaza.sydaza.quests.MainStory;
import com.sydaza.sydaza.quests.OutpostAssaults;
import com.sydaza.sydaza.quests.QuestItems;
import com.sydaza.sydaza.quests.QuestProfile;
import com.sydaza.sydaza.quests.Ranks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the Elder screen : builds one {@link ElderMenuPayload}
 * from the Elder's faction (quests, swear, emblem) and the nearest colony's
 * order board, and routes every button to its action.
 */
public final class ElderMenu {
    /**
     * These are the action codes sent by the screen's buttons. handle switches on them and ignores
     * any other value.
     */
    public static final int MAIN = 1, SIDE = 2, SHOP = 3, SWEAR = 4,
            EMBLEM = 5, DELIVER = 6, TRIBUTE = 7, FINAL_CHOICE = 8,
            JOURNAL = 9, ASSAULT = 10, DIPLOMACY = 11;
    /** Reputation needed with the sworn people to claim its emblem. */
    public static final int EMBLEM_AT = 95;

    private ElderMenu() {
    }

    /**
     * The first view shows the Elder's greeting lines, which Quests.capture collects, along with
     * the full screen state.
     */
    public static void open(ServerPlayer player, MycilianEntity elder) {
        send(player, elder, Quests.capture(() -> Quests.greeting(player, elder)));
    }

    /**
     * Every guard must pass, or the request is dropped with no reply. The id must resolve to a
     * living ELDER that is not resting and has no target. The player must not be a spectator and
     * must be within 10 blocks, since 100 is a squared distance. arg depends on the action: it is
     * the order index for DELIVER and the choice for FINAL_CHOICE.
     */
    public static void handle(ServerPlayer player, int entityId, int action, int arg) {
        if (!(player.serverLevel().getEntity(entityId) instanceof MycilianEntity elder)
                || elder.getRole() != ColonistRole.ELDER
                || !elder.isAlive() || player.isSpectator() || elder.isResting()
                || elder.getTarget() != null || player.distanceToSqr(elder) > 100) return;

        // hostile is computed once, before the action runs. send computes it again afterwards, so
        // a reputation change made by the action shows up in the refreshed screen.
        boolean hostile = MycilianReputation.levelOf(
                MycilianReputation.get(player, elder.getFaction())) == MycilianReputation.Level.HOSTILE;
        List<Component> lines = new ArrayList<>();
        switch (action) {
            case MAIN -> {
                if (!hostile) lines.addAll(Quests.capture(
                        () -> Quests.mainQuestAction(player, elder)));
            }
            case SIDE -> {
                if (!hostile) lines.addAll(Quests.capture(
                        () -> Quests.sideQuestAction(player, elder)));
            }
            case SHOP -> {
                // This returns before send, so no Elder payload goes out, even when the player is
                // hostile and nothing opens.
                if (!hostile) elder.openShop(player);
                return;
            }
            case SWEAR -> {
                if (!hostile) lines.addAll(Quests.capture(
                        () -> Quests.swearAction(player, elder)));
            }
            // EMBLEM has no hostile check here, because claimEmblem does its own allegiance and
            // reputation checks.
            case EMBLEM -> lines.add(claimEmblem(player, elder));
            case DELIVER -> {
                ServerLevel level = player.serverLevel();
                ColonySavedData data = ColonySavedData.get(level);
                // This is the same lookup send uses, so arg points into the same board the player
                // was shown.
                ColonySavedData.Colony colony = data.nearest(level, elder.blockPosition(),
                        40, elder.getFaction());
                // With no colony found, or when hostile, no line is added, but the screen is still
                // resent.
                if (!hostile && colony != null) {
                    lines.add(ElderOrders.deliver(player, level, data, colony, arg));
                }
            }
            case TRIBUTE -> {
                // This is the reverse of the other actions: tribute is offered only while hostile.
                if (hostile) lines.addAll(Quests.capture(() -> Quests.tribute(player, elder)));
            }
            case FINAL_CHOICE -> {
                if (!hostile) MainStory.choose(player, elder, elder.getFaction(), arg, lines::add);
            }
            case JOURNAL -> {
                if (!hostile) lines.add(giveJournal(player));
            }
            case ASSAULT -> {
                if (!hostile) OutpostAssaults.elderOffer(player, elder.getFaction(), lines::add);
            }
            case DIPLOMACY -> {
                // A wild Elder offers no diplomacy, which matches the "diplomacy" flag that extra
                // puts in the tag.
                if (!hostile && !elder.isWild())
                    SocialHooks.openDiplomacy(player, elder.blockPosition());
                return;
            }
            default -> {
            }
        }
        // Every action except SHOP and DIPLOMACY resends the screen. That includes unknown codes
        // and actions that added no lines.
        send(player, elder, lines);
    }

    /** The emblem of the sworn people: given once, at enough reputation. */
    private static Component claimEmblem(ServerPlayer player, MycilianEntity elder) {
        // The checks run in this order. A player not sworn to the Elder's people, or with
        // reputation below 95, gets the locked message. A player whose emblem bit is already set
        // gets the claimed message. Otherwise the bit is set before the item is handed over, so
        // pressing again only brings the claimed message. Example: a sworn Mycilian at 94 is
        // locked, and at 95 receives EMBLEM_MYCILIAN once.
        Faction faction = elder.getFaction();
        if (FactionData.allegiance(player) != faction
                || MycilianReputation.get(player, faction) < EMBLEM_AT) {
            return Component.translatable("elderui.sydaza.emblem_locked", EMBLEM_AT);
        }
        if (FactionData.hasEmblem(player, faction)) {
            return Component.translatable("elderui.sydaza.emblem_claimed");
        }
        FactionData.setEmblem(player, faction);
        ItemStack emblem = new ItemStack(faction == Faction.MYCILIAN
                ? ModGear.EMBLEM_MYCILIAN.get() : ModGear.EMBLEM_IGNEEN.get());
        player.getInventory().placeItemBackInInventory(emblem);
        return Component.translatable("elderui.sydaza.emblem_given");
    }

    /** The lore journal: not given again while the player already carries one. */
    private static Component giveJournal(ServerPlayer player) {
        Item journal = QuestItems.LORE_JOURNAL.get();
        // A count of 0 makes clearOrCountMatchingItems only count matching items, without removing
        // any. The crafting slots are searched too.
        int haveIt = player.getInventory().clearOrCountMatchingItems(
                s -> s.is(journal), 0, player.inventoryMenu.getCraftSlots());
        if (haveIt > 0) return Component.translatable("elderui.sydaza.journal_has");
        player.getInventory().placeItemBackInInventory(new ItemStack(journal));
        return Component.translatable("elderui.sydaza.journal_given");
    }

    /**
     * Extra screen flags go in a tag. "journal" is always true and "banner_price" is fixed at 8.
     * "rank" is the Ranks ordinal and "final" tells whether the story choice is still pending.
     */
    private static CompoundTag extra(ServerPlayer player, MycilianEntity elder) {
        CompoundTag tag = new CompoundTag();
        Faction faction = elder.getFaction();
        Ranks.Rank rank = Ranks.rankOf(player);
        tag.putInt("rank", rank.ordinal());
        tag.putBoolean("final", MainStory.choicePending(player, faction));
        tag.putBoolean("journal", true);
        tag.putBoolean("diplomacy", !elder.isWild());
        // 0: not sworn to this people, 1: rank allows assaults, 2: rank too low
        tag.putInt("assault", FactionData.allegiance(player) != faction ? 0
                : rank.atLeast(Ranks.Rank.SOLDIER) ? 1 : 2);
        tag.putInt("banner_price", 8);
        tag.putInt("choice", QuestProfile.finalChoice(player));
        return tag;
    }

    private static void send(ServerPlayer player, MycilianEntity elder, List<Component> lines) {
        ServerLevel level = player.serverLevel();
        Faction faction = elder.getFaction();
        int reputation = MycilianReputation.get(player, faction);
        boolean hostile = MycilianReputation.levelOf(reputation) == MycilianReputation.Level.HOSTILE;
        Faction sworn = FactionData.allegiance(player);

        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony colony = data.nearest(level, elder.blockPosition(), 40, faction);
        List<ElderMenuPayload.Order> orders = new ArrayList<>();
        // These stay 0 when no colony is found, and the order list stays empty.
        int flawless = 0, swift = 0;
        if (colony != null) {
            flawless = colony.flawlessRaids;
            swift = colony.swiftRaids;
            long day = Quests.today(level);
            List<ElderOrders.Order> board = ElderOrders.today(colony, day);
            // The position i on the board is also the bit deliver sets, so the done flag lines up
            // with each row. Progress is capped at the order's count, so carrying 20 bread against
            // an order for 16 shows 16.
            for (int i = 0; i < board.size(); i++) {
                ElderOrders.Order order = board.get(i);
                orders.add(new ElderMenuPayload.Order(order.item(), order.count(),
                        ElderOrders.reward(order, colony.faction),
                        Math.min(order.count(), ElderOrders.have(player, order)),
                        ElderOrders.isDone(colony, player.getUUID(), day, i)));
            }
        }

        // 2 means already claimed, and this wins even if the player is no longer sworn. 1 means
        // claimable now, and 0 means locked.
        int emblem = FactionData.hasEmblem(player, faction) ? 2
                : (sworn == faction && reputation >= EMBLEM_AT ? 1 : 0);

        // Faction.byOrdinal returns null for both -1 and the NEUTRAL value -2, so a neutral player
        // and an unsworn player are both sent as -1.
        PacketDistributor.sendToPlayer(player, new ElderMenuPayload(elder.getId(),
                faction.ordinal(), reputation, sworn == null ? -1 : sworn.ordinal(),
                hostile, sworn != faction, sworn == faction, colony != null,
                !hostile, emblem, flawless, swift, orders, lines, extra(player, elder)));
    }
}
