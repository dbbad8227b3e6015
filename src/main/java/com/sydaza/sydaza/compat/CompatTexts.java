package com.sydaza.sydaza.compat;

import com.sydaza.sydaza.client.ProvenanceData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.food.FermentationRecipe;
import com.sydaza.sydaza.food.FoodRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/** Shared data access and text for the recipe viewer shims, so the UIs cannot drift. */
public final class CompatTexts {

    private CompatTexts() {}

    /** A mod-scoped id. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    /** All fermentation recipes for the given manager; empty without one. */
    public static List<RecipeHolder<FermentationRecipe>> fermentations(
            RecipeManager manager) {
        if (manager == null) return List.of();
        return manager.getAllRecipesFor(FoodRegistries.FERMENTATION.get());
    }

    /** The client-level overload; empty outside a world. */
    public static List<RecipeHolder<FermentationRecipe>> fermentations() {
        Minecraft mc = Minecraft.getInstance();
        // Outside a world there is no recipe manager to read.
        return mc.level == null ? List.of() : fermentations(mc.level.getRecipeManager());
    }

    /** A translated ferment time: minutes at a clean 120+ seconds, else seconds. */
    public static Component fermentTime(int ticks) {
        // Ticks round to the nearest second, never below 1. For example, 0 ticks shows 1 s, 2400
        // ticks shows 2 min, and 2500 ticks (125 s) stays in seconds.
        int seconds = Math.max(1, Math.round(ticks / 20f));
        return seconds >= 120 && seconds % 60 == 0
            ? Component.translatable("jei.sydaza.fermentation.minutes", seconds / 60)
            : Component.translatable("jei.sydaza.fermentation.seconds", seconds);
    }

    /** The provenance block: a title, then one line per provenance kind. */
    public static List<Component> provenance(Item item) {
        List<Component> lines = new ArrayList<>();
        // The title is always added, so the list is never empty, even for an item with no
        // provenance.
        lines.add(Component.translatable("tooltip.sydaza.provenance.title"));
        for (var e : ProvenanceData.grouped(item).entrySet()) {
            lines.add(ProvenanceData.line(e.getKey(), e.getValue(), 12));
        }
        return lines;
    }

    /** The trader mob icon, found through its spawn-egg id; an emerald when there is none. */
    public static ItemStack traderIcon(ColonistRole role, Faction faction) {
        // Every faction other than IGNEEN uses the mycilien_ egg prefix.
        String people = faction == Faction.IGNEEN ? "igneen_" : "mycilien_";
        ResourceLocation egg = id(people + role.id + "_spawn_egg");
        // The item registry resolves an unknown id to air, which is why air is the fallback test.
        Item item = BuiltInRegistries.ITEM.get(egg);
        return new ItemStack(item == Items.AIR ? Items.EMERALD : item);
    }

    /** All distinct trader mobs, in table order. */
    public static List<ItemStack> traderIcons() {
        List<ItemStack> icons = new ArrayList<>();
        for (ProvenanceData.Trade t : ProvenanceData.trades()) {
            ItemStack icon = traderIcon(t.role(), t.faction());
            // Icons are deduplicated by item, so roles sharing an egg, or all falling back to the
            // emerald, show one icon. The check scans the list for each trade.
            if (icons.stream().noneMatch(i -> i.is(icon.getItem()))) icons.add(icon);
        }
        return icons;
    }
}
