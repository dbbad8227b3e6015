/*
 * Builds, for each item, the list of places it can be obtained from. load reads the "items" object
 * of a JSON resource (or the root object itself) into Source lists, then adds a TRADE source for
 * qualifying colonist offers and sorts each list by Kind order. The result is cached in the static
 * sources map until invalidate clears it. trades() caches its own list separately, and invalidate
 * does not reset it. of, all and trades are synchronized on the class, so each lazy load runs only
 * once per cache. grouped and line reshape one item's list into per-kind groups and a translated
 * tooltip line.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ColonistTrades;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * "Where does this come from?" - fed by {@code sydaza:provenance.json} from the resources,
 * plus the colonists' own trades.
 */
public final class ProvenanceData {

    private ProvenanceData() {}

    /**
     * Declaration order is the display order: load sorts each item's sources by ordinal, and
     * grouped's EnumMap iterates in this order, so reordering the constants reorders tooltips.
     */
    public enum Kind {
        DROP, CHEST, TRADE, QUEST, BLOCK, GATHER, FISHING, WORLD;

        /**
         * For example, FISHING gives "tooltip.sydaza.provenance.fishing"; line passes the joined
         * source names as that key's single argument.
         */
        public String key() {
            return "tooltip.sydaza.provenance." + name().toLowerCase(Locale.ROOT);
        }

        /**
         * The JSON "type" is matched without regard to case. An unknown name gives null, and load
         * skips that entry.
         */
        static Kind byName(String name) {
            for (Kind kind : values()) if (kind.name().equalsIgnoreCase(name)) return kind;
            return null;
        }
    }

    /**
     * @param key translation key of the source's name. Rendered through
     *            {@code tooltip.sydaza.provenance.<kind>}.
     */
    public record Source(Kind kind, String key) {
        public Component name() {
            return Component.translatable(key);
        }
    }

    private static final ResourceLocation FILE = ResourceLocation.fromNamespaceAndPath("sydaza", "provenance.json");

    /**
     * Null means not loaded yet. of or all fill it lazily, and invalidate sets it back to null.
     * The LinkedHashMap keeps items in file order, with trade-only items after them.
     */
    private static Map<Item, List<Source>> sources;
    /**
     * Set once by trades() and kept for the rest of the run.
     */
    private static List<Trade> trades;

    /** Drops the cached sources so the file is read again on next use. */
    public static synchronized void invalidate() {
        sources = null;
    }

    public static synchronized List<Source> of(Item item) {
        if (sources == null) sources = load();
        // Items with no source get an empty immutable list.
        return sources.getOrDefault(item, List.of());
    }

    /** The same sources, grouped by source type, in display order. */
    public static Map<Kind, List<Source>> grouped(Item item) {
        // The EnumMap yields groups in Kind order whatever order they were added in, and each
        // group keeps the order of the already sorted list.
        Map<Kind, List<Source>> grouped = new EnumMap<>(Kind.class);
        for (Source source : of(item)) grouped.computeIfAbsent(source.kind(), kind -> new ArrayList<>()).add(source);
        return grouped;
    }

    /** Every sourced item. */
    public static synchronized Map<Item, List<Source>> all() {
        if (sources == null) sources = load();
        // The view wraps the map current at call time. After invalidate and a reload, the field
        // points to a new map, so a caller still holding this view keeps seeing the old data.
        return Collections.unmodifiableMap(sources);
    }

    /** Up to {@code shown} source names, then how many more there are - the names are components, so they translate. */
    public static MutableComponent line(Kind kind, List<Source> group, int shown) {
        MutableComponent names = Component.empty();
        // Example: shown 2 with five sources A to E gives "A, B" followed by the "more" text with
        // argument 3, all wrapped in the kind's key.
        int count = Math.min(shown, group.size());
        for (int i = 0; i < count; i++) {
            if (i > 0) names.append(Component.literal(", "));
            names.append(group.get(i).name());
        }
        if (group.size() > count) {
            names.append(Component.translatable("tooltip.sydaza.provenance.more", group.size() - count));
        }
        return Component.translatable(kind.key(), names);
    }

    // ---- Loading ----

    private static Map<Item, List<Source>> load() {
        Map<Item, List<Source>> map = new LinkedHashMap<>();
        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(FILE);
            if (resource.isPresent()) {
                try (Reader reader = resource.get().openAsReader()) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    // Accepts both {"items": {id: [...]}} and a bare object mapping ids to arrays.
                    JsonObject items = root.has("items") ? root.getAsJsonObject("items") : root;
                    for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
                        ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
                        // Entries are skipped when the key isn't a valid id, the value isn't an
                        // array, or the item isn't registered.
                        if (id == null || !entry.getValue().isJsonArray() || !BuiltInRegistries.ITEM.containsKey(id)) {
                            continue;
                        }
                        Item item = BuiltInRegistries.ITEM.get(id);
                        for (JsonElement raw : entry.getValue().getAsJsonArray()) {
                            // A non-object element or a missing "type" throws here. That lands in
                            // the catch below and abandons the rest of the file, but entries
                            // already added to map stay.
                            JsonObject source = raw.getAsJsonObject();
                            Kind kind = Kind.byName(source.get("type").getAsString());
                            if (kind == null || !source.has("source")) continue;
                            add(map, item, new Source(kind, source.get("source").getAsString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable file leaves only the trade sources.
            Sydaza.LOGGER.warn("[Sydaza] could not read {}: {}", FILE, e.toString());
        }

        // The merchants' offers are not in the file.
        for (Trade trade : trades()) {
            // Only results in the sydaza namespace get a trade source; offers of vanilla items are
            // ignored.
            if (!BuiltInRegistries.ITEM.getKey(trade.result().getItem()).getNamespace().equals("sydaza")) continue;
            // Results for which Currency.peopleOf returns a people are skipped as well.
            if (Currency.peopleOf(trade.result()) != null) continue;
            add(map, trade.result().getItem(), new Source(Kind.TRADE, trade.sellerKey()));
        }

        // List.sort is stable, so sources of the same kind keep their file-then-trade order.
        for (List<Source> list : map.values()) list.sort((a, b) -> Integer.compare(a.kind().ordinal(), b.kind().ordinal()));
        return map;
    }

    private static void add(Map<Item, List<Source>> map, Item item, Source source) {
        List<Source> list = map.computeIfAbsent(item, k -> new ArrayList<>());
        // The duplicate check uses record equality on kind and key, so a source listed twice, or a
        // trade that matches a file entry, appears once.
        if (!list.contains(source)) list.add(source);
    }

    // ---- Merchants ----

    /**
     * Every distinct offer the colonists make, for every faction and role.
     *
     * <p>{@code fill} is looked up by reflection, so a missing method leaves the list empty instead of
     * failing.
     */
    public static synchronized List<Trade> trades() {
        // Computed on the first call only; later calls return the same immutable list.
        if (trades != null) return trades;
        List<Trade> found = new ArrayList<>();
        // Keys already seen, used to drop repeated offers across the loops below.
        Map<String, Boolean> seen = new HashMap<>();

        Method fill;
        try {
            fill = ColonistTrades.class.getMethod(
                    "fill", MerchantOffers.class, ColonistRole.class, Faction.class);
        } catch (NoSuchMethodException e) {
            fill = null; // no trades are listed
        }

        for (Faction faction : Faction.values()) {
            // When fill was not found, the inner loop runs over an empty array, so invoke is never
            // reached on a null method and the list stays empty.
            for (ColonistRole role : fill == null ? new ColonistRole[0] : ColonistRole.values()) {
                MerchantOffers offers = new MerchantOffers();
                // A throw from fill or extraPurchases skips only this faction and role pair, and
                // any offers added before the throw are dropped with it.
                try {
                    fill.invoke(null, offers, role, faction);
                    offers.addAll(ColonistTrades.extraPurchases(role, faction));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // one seller failing must not empty the lot
                    continue;
                }
                for (MerchantOffer offer : offers) {
                    ItemStack result = offer.getResult().copy();
                    // The key ignores costB and stack counts. Two offers from the same seller with
                    // the same result item and first cost item keep only the first one.
                    String key = faction + "/" + role + "/"
                            + BuiltInRegistries.ITEM.getKey(result.getItem()) + "/"
                            + BuiltInRegistries.ITEM.getKey(offer.getBaseCostA().getItem());
                    if (seen.put(key, Boolean.TRUE) != null) continue;
                    found.add(new Trade(role, faction, offer.getBaseCostA().copy(), offer.getCostB().copy(), result));
                }
            }
        }
        // List.copyOf makes the cached list unmodifiable for every caller.
        trades = List.copyOf(found);
        return trades;
    }

    public record Trade(ColonistRole role, Faction faction, ItemStack costA, ItemStack costB, ItemStack result) {
        /** Translation key of the seller's name. */
        public String sellerKey() {
            // IGNEEN gives "entity.sydaza.igneen_" followed by role.id; every other faction gets
            // the "mycilien_" prefix.
            return "entity.sydaza." + (faction == Faction.IGNEEN ? "igneen_" : "mycilien_") + role.id;
        }
    }
}
