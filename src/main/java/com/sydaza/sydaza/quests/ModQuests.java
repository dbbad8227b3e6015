package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.common.ModCreativeTabs;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLConstructModEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Entry point of the quest feature: registers its items and places them in the creative tabs.
 * The init runs from {@link #onConstruct}.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class ModQuests {

    /**
     * Guards init() against running more than once.
     */
    private static boolean initialised;

    private ModQuests() {}

    /** Idempotent: registers the quest items and places them in the creative tabs. */
    public static synchronized void init() {
        if (initialised) return;
        initialised = true;
        QuestItems.init();
        // Blocks go in the "blocs" tab, the rest in "divers".
        ModCreativeTabs.place(QuestItems.BOUNTY_BOARD_ITEM, "blocs");
        ModCreativeTabs.place(QuestItems.LORE_JOURNAL, "divers");
        ModCreativeTabs.place(QuestItems.WAR_BANNER, "divers");
        ModCreativeTabs.place(QuestItems.RAID_TROPHY, "divers");
        ModCreativeTabs.place(QuestItems.CONQUEST_TROPHY_MYCILIAN, "divers");
        ModCreativeTabs.place(QuestItems.CONQUEST_TROPHY_IGNEEN, "divers");
        // Every lore page in PAGES gets its own tab entry.
        for (DeferredHolder<Item, LoreJournal.PageItem> page : QuestItems.PAGES.values()) ModCreativeTabs.place(page, "divers");
    }

    /** Queues the feature's init during mod construction. */
    @SubscribeEvent
    public static void onConstruct(FMLConstructModEvent event) {
        // init is queued as work instead of being run directly inside the construct event.
        event.enqueueWork(ModQuests::init);
    }
}
