/*
 * Registers the tools and armor of three ore materials in ModItems.ITEMS. Each holder keeps a
 * supplier that builds the item only when the item registry is filled, so tiers and armor
 * materials are looked up then, not at class load. Sporite and Braise Forgée each get five tools
 * plus four armor pieces built by sporite() and braise(). Fer Stellaire gets the five tools only,
 * and every Braise Forgée item is fire resistant.
 */
package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.ModItems;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Outils et armures des minerais : Sporite, Braise Forgée et Fer Stellaire.
 */
public final class OreGear {
    /**
     * Only static registrations live here; no instance is ever made.
     */
    private OreGear() {}

    // ─── Sporite — lame vénéneuse (Poison ~7 s) ─────────────────────────────

    public static final DeferredHolder<Item, SwordItem> EPEE_DE_SPORITE =
            ModItems.ITEMS.register("epee_de_sporite", () -> new SwordItem(
                    OreTiers.SPORITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(OreTiers.SPORITE, 3, -2.4F))));

    /**
     * The two floats are added to the tier's attack damage and to the base attack speed of 4. For
     * example, 4 - 2.8 gives 1.2 swings per second here, against 1.6 for the sword.
     */
    public static final DeferredHolder<Item, PickaxeItem> PIOCHE_DE_SPORITE =
            ModItems.ITEMS.register("pioche_de_sporite", () -> new PickaxeItem(
                    OreTiers.SPORITE, new Item.Properties()
                    .attributes(PickaxeItem.createAttributes(OreTiers.SPORITE, 1.0F, -2.8F))));

    /**
     * Axe: 5 extra damage but 4 - 3.0 = 1.0 swing per second.
     */
    public static final DeferredHolder<Item, AxeItem> HACHE_DE_SPORITE =
            ModItems.ITEMS.register("hache_de_sporite", () -> new AxeItem(
                    OreTiers.SPORITE, new Item.Properties()
                    .attributes(AxeItem.createAttributes(OreTiers.SPORITE, 5.0F, -3.0F))));

    /**
     * Shovel: 1.5 extra damage, also at 1.0 swing per second.
     */
    public static final DeferredHolder<Item, ShovelItem> PELLE_DE_SPORITE =
            ModItems.ITEMS.register("pelle_de_sporite", () -> new ShovelItem(
                    OreTiers.SPORITE, new Item.Properties()
                    .attributes(ShovelItem.createAttributes(OreTiers.SPORITE, 1.5F, -3.0F))));

    /**
     * A damage bonus of -3.5 offsets the tier's damage, and a speed of 0 leaves the full 4 swings
     * per second.
     */
    public static final DeferredHolder<Item, WideHoeItem> HOUE_DE_SPORITE =
            ModItems.ITEMS.register("houe_de_sporite", () -> new WideHoeItem(
                    OreTiers.SPORITE, new Item.Properties()
                    .attributes(HoeItem.createAttributes(OreTiers.SPORITE, -3.5F, 0.0F))));

    /**
     * Each armor piece goes through sporite(), so all four share one durability rule. They are
     * also SporiteArmorItem instances, the class OreGearHandler counts to grant four-piece poison
     * immunity.
     */
    public static final DeferredHolder<Item, SporiteArmorItem> CASQUE_DE_SPORITE =
            sporite("casque_de_sporite", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, SporiteArmorItem> PLASTRON_DE_SPORITE =
            sporite("plastron_de_sporite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, SporiteArmorItem> JAMBIERES_DE_SPORITE =
            sporite("jambieres_de_sporite", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, SporiteArmorItem> BOTTES_DE_SPORITE =
            sporite("bottes_de_sporite", ArmorItem.Type.BOOTS);

    // ─── Braise Forgée — lame brûlante, résistante au feu ───────────────────

    public static final DeferredHolder<Item, SwordItem> EPEE_DE_BRAISE_FORGEE =
            ModItems.ITEMS.register("epee_de_braise_forgee", () -> new SwordItem(
                    OreTiers.BRAISE_FORGEE, new Item.Properties()
                    .fireResistant()
                    .attributes(SwordItem.createAttributes(OreTiers.BRAISE_FORGEE, 3, -2.4F))));

    /**
     * Same damage and speed values as the Sporite tools; only the tier and fireResistant differ.
     */
    public static final DeferredHolder<Item, PickaxeItem> PIOCHE_DE_BRAISE_FORGEE =
            ModItems.ITEMS.register("pioche_de_braise_forgee", () -> new PickaxeItem(
                    OreTiers.BRAISE_FORGEE, new Item.Properties()
                    .fireResistant()
                    .attributes(PickaxeItem.createAttributes(OreTiers.BRAISE_FORGEE, 1.0F, -2.8F))));

    public static final DeferredHolder<Item, AxeItem> HACHE_DE_BRAISE_FORGEE =
            ModItems.ITEMS.register("hache_de_braise_forgee", () -> new AxeItem(
                    OreTiers.BRAISE_FORGEE, new Item.Properties()
                    .fireResistant()
                    .attributes(AxeItem.createAttributes(OreTiers.BRAISE_FORGEE, 5.0F, -3.0F))));

    public static final DeferredHolder<Item, ShovelItem> PELLE_DE_BRAISE_FORGEE =
            ModItems.ITEMS.register("pelle_de_braise_forgee", () -> new ShovelItem(
                    OreTiers.BRAISE_FORGEE, new Item.Properties()
                    .fireResistant()
                    .attributes(ShovelItem.createAttributes(OreTiers.BRAISE_FORGEE, 1.5F, -3.0F))));

    /**
     * Same -3.5 damage bonus and 0 speed as the Sporite hoe.
     */
    public static final DeferredHolder<Item, WideHoeItem> HOUE_DE_BRAISE_FORGEE =
            ModItems.ITEMS.register("houe_de_braise_forgee", () -> new WideHoeItem(
                    OreTiers.BRAISE_FORGEE, new Item.Properties()
                    .fireResistant()
                    .attributes(HoeItem.createAttributes(OreTiers.BRAISE_FORGEE, -3.5F, 0.0F))));

    /**
     * Built by braise(). As BraiseForgeeArmorItem instances, these pieces are what OreGearHandler
     * counts toward four-piece Bewilderment immunity.
     */
    public static final DeferredHolder<Item, BraiseForgeeArmorItem> CASQUE_DE_BRAISE_FORGEE =
            braise("casque_de_braise_forgee", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, BraiseForgeeArmorItem> PLASTRON_DE_BRAISE_FORGEE =
            braise("plastron_de_braise_forgee", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, BraiseForgeeArmorItem> JAMBIERES_DE_BRAISE_FORGEE =
            braise("jambieres_de_braise_forgee", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, BraiseForgeeArmorItem> BOTTES_DE_BRAISE_FORGEE =
            braise("bottes_de_braise_forgee", ArmorItem.Type.BOOTS);

    // ─── Fer Stellaire ──────────────────────────────────────────────────────

    public static final DeferredHolder<Item, SwordItem> EPEE_DE_FER_STELLAIRE =
            ModItems.ITEMS.register("epee_de_fer_stellaire", () -> new SwordItem(
                    OreTiers.FER_STELLAIRE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(OreTiers.FER_STELLAIRE, 3, -2.4F))));

    /**
     * These tools have no fireResistant and no armor set. Their bonus against meteoric creatures
     * in OreGearHandler comes from the outils_de_fer_stellaire item tag, not from these holders.
     */
    public static final DeferredHolder<Item, PickaxeItem> PIOCHE_DE_FER_STELLAIRE =
            ModItems.ITEMS.register("pioche_de_fer_stellaire", () -> new PickaxeItem(
                    OreTiers.FER_STELLAIRE, new Item.Properties()
                    .attributes(PickaxeItem.createAttributes(OreTiers.FER_STELLAIRE, 1.0F, -2.8F))));

    public static final DeferredHolder<Item, AxeItem> HACHE_DE_FER_STELLAIRE =
            ModItems.ITEMS.register("hache_de_fer_stellaire", () -> new AxeItem(
                    OreTiers.FER_STELLAIRE, new Item.Properties()
                    .attributes(AxeItem.createAttributes(OreTiers.FER_STELLAIRE, 5.0F, -3.0F))));

    public static final DeferredHolder<Item, ShovelItem> PELLE_DE_FER_STELLAIRE =
            ModItems.ITEMS.register("pelle_de_fer_stellaire", () -> new ShovelItem(
                    OreTiers.FER_STELLAIRE, new Item.Properties()
                    .attributes(ShovelItem.createAttributes(OreTiers.FER_STELLAIRE, 1.5F, -3.0F))));

    /**
     * This hoe takes -3.0 instead of -3.5, so its damage is half a point higher than that offset
     * alone would give, before the tier's damage is added.
     */
    public static final DeferredHolder<Item, WideHoeItem> HOUE_DE_FER_STELLAIRE =
            ModItems.ITEMS.register("houe_de_fer_stellaire", () -> new WideHoeItem(
                    OreTiers.FER_STELLAIRE, new Item.Properties()
                    .attributes(HoeItem.createAttributes(OreTiers.FER_STELLAIRE, -3.0F, 0.0F))));

    /**
     * Durability is type.getDurability(35), the piece's base factor times 35: helmet 11 × 35 =
     * 385, chestplate 16 × 35 = 560, leggings 15 × 35 = 525, boots 13 × 35 = 455. The material
     * holder is passed as is, not resolved here.
     */
    private static DeferredHolder<Item, SporiteArmorItem> sporite(String path, ArmorItem.Type type) {
        return ModItems.ITEMS.register(path, () -> new SporiteArmorItem(
                OreArmorMaterials.SPORITE, type,
                new Item.Properties().durability(type.getDurability(35))));
    }

    /**
     * Same durability per piece as sporite(); only the item class, the material and fire
     * resistance change.
     */
    private static DeferredHolder<Item, BraiseForgeeArmorItem> braise(String path, ArmorItem.Type type) {
        // fireResistant : l'objet ne brûle pas dans le feu ni la lave.
        return ModItems.ITEMS.register(path, () -> new BraiseForgeeArmorItem(
                OreArmorMaterials.BRAISE_FORGEE, type,
                new Item.Properties().durability(type.getDurability(35)).fireResistant()));
    }

    /**
     * Calling it loads the class, which runs every static register call above. That must happen
     * before the item registry is built, or none of these items exist.
     */
    public static void init() {}
}
