package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.decor.LoreTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The lore journal: the lore fragments ({@link LoreTheme}s and pages) a player
 * has found, tracked through advancements and shown in a client screen.
 */
public final class LoreJournal {

    /**
     * The ids of the loose lore pages.
     */
    public static final String[] PAGES = {"premier_puits", "chant_des_spores",
            "hymne_de_la_forge", "pacte_brise", "coeur_des_trefonds", "derniere_lettre"};

    private LoreJournal() {
    }

    /** Fragment ids: the lore themes and the pages (each its own advancement). */
    public static List<String> fragments() {
        // Themes come first, then pages, and this order is the order sent to the client in
        // found().
        List<String> list = new ArrayList<>();
        for (LoreTheme theme : LoreTheme.values()) {
            list.add(theme.id);
        }
        for (String page : PAGES) {
            list.add("page_" + page);
        }
        return list;
    }

    /** Whether the player has the fragment's lore advancement. */
    public static boolean isFound(ServerPlayer player, String fragment) {
        // A fragment whose advancement is not loaded counts as not found.
        AdvancementHolder holder = player.server.getAdvancements().get(
                ResourceLocation.fromNamespaceAndPath("sydaza", "lore/" + fragment));
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** The advancements ARE the journal: found = granted, no second store. */
    public static List<String> found(ServerPlayer player) {
        List<String> list = new ArrayList<>();
        for (String fragment : fragments()) {
            if (isFound(player, fragment)) {
                list.add(fragment);
            }
        }
        return list;
    }

    /** Opens the journal on the client, selecting this fragment (empty for none). */
    public static void open(ServerPlayer player, String select, boolean guide) {
        // The found list is worked out on the server each time and sent with the selection and
        // guide flag.
        PacketDistributor.sendToPlayer(player,
                new QuestNetwork.LoreJournalPayload(found(player), select, guide));
    }

    /**
     * A page is read: grants the journal root and the page, announces a new
     * find, and opens the journal on that page.
     */
    public static void readPage(ServerPlayer player, String page) {
        // The root is granted on every read, so the page advancement always has its parent.
        ModAdvancements.grant(player, "lore/root");
        // Must be read before the grant below, or the page would always look already found.
        boolean first = !isFound(player, "page_" + page);
        ModAdvancements.grant(player, "lore/page_" + page);
        if (first) {
            player.displayClientMessage(Component.translatable("message.sydaza.lore_page_found",
                    Component.translatable("lore.sydaza.page_" + page + ".title"))
                    .withStyle(ChatFormatting.GOLD), true);
        }
        // "Archiviste": every fragment found
        if (found(player).size() >= fragments().size()) {
            // found() only returns ids from fragments(), so reaching its size means every fragment
            // is held.
            ModAdvancements.grant(player, "lore/archiviste");
        }
        open(player, "page_" + page, false);
    }

    /** The journal item; opens the journal when used. */
    public static class JournalItem extends Item {

        public JournalItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player instanceof ServerPlayer serverPlayer) {
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                        SoundSource.PLAYERS, 0.8f, 1.0f);
                // An empty selection opens with nothing chosen. Sneaking opens it in guide mode.
                LoreJournal.open(serverPlayer, "", player.isShiftKeyDown());
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag) {
            tooltip.add(Component.translatable("item.sydaza.journal_de_lore.desc")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * A loose lore page; using it reads the page.
     */
    public static class PageItem extends Item {

        /** The page id, under {@code lore/page_}. */
        private final String page;

        public PageItem(String page, Properties properties) {
            super(properties);
            this.page = page;
        }

        /** The page id. */
        public String page() {
            return page;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player instanceof ServerPlayer serverPlayer) {
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                        SoundSource.PLAYERS, 0.8f, 1.2f);
                // The stack is not shrunk, so a page can be read again. The found message shows
                // only on the first read.
                LoreJournal.readPage(serverPlayer, page);
            }
            // The client also reports success, so the use animation plays there, while the work
            // runs only on the server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag) {
            tooltip.add(Component.translatable("lore.sydaza.page_" + page + ".title")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
            tooltip.add(Component.translatable("tooltip.sydaza.page_de_lore").withStyle(ChatFormatting.GRAY));
        }
    }
}
