/*
 * Registers the gear items as deferred holders on ModItems.ITEMS: two faction shields, a scythe
 * and a mace, four jewels, two faction capes, goggles, a grappling hook, a rappel rope and a drill
 * pickaxe. Each supplier builds its item when the item registry fires, so holders must not be read
 * before then. Weapon modifiers add to the player's base attributes: with base attack speed 4, the
 * scythe swings 1.1 times per second and the mace 0.9. init only adds creative tab placements for
 * five of these holders.
 */
package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registry of the equipment and jewels.
 */
public final class GearItems {
    // -- Shields ----------------------------------------------------------------------------

    /** Mycilian shield. */
    public static final DeferredHolder<Item, PeopleShieldItem> MYCILIAN_SHIELD = ModItems.ITEMS.register(
            "bouclier_mycilien",
            () -> new PeopleShieldItem(Faction.MYCILIAN, new Item.Properties()
                    .durability(420)
                    .rarity(Rarity.UNCOMMON)));

    /** Igneen shield: fire resistant. */
    public static final DeferredHolder<Item, PeopleShieldItem> IGNEEN_SHIELD = ModItems.ITEMS.register(
            "bouclier_igneen",
            () -> new PeopleShieldItem(Faction.IGNEEN, new Item.Properties()
                    .durability(420)
                    .rarity(Rarity.UNCOMMON)
                    .fireResistant()));

    // -- Weapons ----------------------------------------------------------------------------

    /** Mycilian scythe: slow, with extra reach. */
    public static final DeferredHolder<Item, ScytheItem> SCYTHE = ModItems.ITEMS.register(
            "faux_mycilienne",
            () -> new ScytheItem(new Item.Properties()
                    .rarity(Rarity.UNCOMMON)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(
                                    Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(
                                            Item.BASE_ATTACK_DAMAGE_ID, 7.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(
                                    Attributes.ATTACK_SPEED,
                                    new AttributeModifier(
                                            Item.BASE_ATTACK_SPEED_ID, -2.9, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(
                                    Attributes.ENTITY_INTERACTION_RANGE,
                                    new AttributeModifier(
                                            id("faux_reach"), 0.5, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    /** Igneen forge mace: heavy and fire resistant. */
    public static final DeferredHolder<Item, ForgeMaceItem> FORGE_MACE = ModItems.ITEMS.register(
            "masse_de_forge",
            () -> new ForgeMaceItem(new Item.Properties()
                    .rarity(Rarity.UNCOMMON)
                    .fireResistant()
                    .attributes(ItemAttributeModifiers.builder()
                            .add(
                                    Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(
                                            Item.BASE_ATTACK_DAMAGE_ID, 10.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(
                                    Attributes.ATTACK_SPEED,
                                    new AttributeModifier(
                                            Item.BASE_ATTACK_SPEED_ID, -3.1, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    // -- Accessories and tools --------------------------------------------------------------

    public static final DeferredHolder<Item, JewelItem> DEEP_NECKLACE = ModItems.ITEMS.register(
            "collier_des_trefonds",
            () -> new JewelItem(JewelItem.Kind.NECKLACE));

    /**
     * The jewels differ only in their JewelItem.Kind; none passes item properties here, so
     * JewelItem's constructor sets them.
     */
    public static final DeferredHolder<Item, JewelItem> EMBER_BRACELET = ModItems.ITEMS.register(
            "bracelet_de_braise",
            () -> new JewelItem(JewelItem.Kind.BRACELET));

    public static final DeferredHolder<Item, JewelItem> ELDER_TALISMAN = ModItems.ITEMS.register(
            "talisman_de_l_ancien",
            () -> new JewelItem(JewelItem.Kind.TALISMAN));

    public static final DeferredHolder<Item, JewelItem> ECHO_EARRING = ModItems.ITEMS.register(
            "boucle_d_oreille_d_echo",
            () -> new JewelItem(JewelItem.Kind.EARRING));

    /**
     * Both capes use the same item class and differ only in the faction they carry.
     */
    public static final DeferredHolder<Item, PeopleCapeItem> MYCILIAN_CAPE = ModItems.ITEMS.register(
            "cape_mycilienne",
            () -> new PeopleCapeItem(Faction.MYCILIAN));

    public static final DeferredHolder<Item, PeopleCapeItem> IGNEEN_CAPE = ModItems.ITEMS.register(
            "cape_igneenne",
            () -> new PeopleCapeItem(Faction.IGNEEN));

    /**
     * Stack size 1, so each pair of goggles sits in its own slot.
     */
    public static final DeferredHolder<Item, ProspectorGogglesItem> GOGGLES = ModItems.ITEMS.register(
            "lunettes_de_prospecteur",
            () -> new ProspectorGogglesItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * Durability of 200 uses; an item with durability cannot stack.
     */
    public static final DeferredHolder<Item, GrapplingHookItem> GRAPPLING_HOOK = ModItems.ITEMS.register(
            "grappin_de_mineur",
            () -> new GrapplingHookItem(new Item.Properties()
                    .durability(200)));

    /**
     * The supplier calls GearBlocks.RAPPEL_ROPE.get(), which needs the block to exist already;
     * NeoForge registers blocks before items, and the result is cast to Block for the constructor.
     */
    public static final DeferredHolder<Item, RappelRopeItem> RAPPEL_ROPE = ModItems.ITEMS.register(
            "corde_de_rappel",
            () -> new RappelRopeItem((Block) GearBlocks.RAPPEL_ROPE.get(), new Item.Properties()
                    .stacksTo(16)));

    /**
     * Attributes come from PickaxeItem.createAttributes with the drill's own tier, an attack bonus
     * of 1.0 and a speed change of -3.0, the same formula vanilla pickaxes use.
     */
    public static final DeferredHolder<Item, DrillPickaxeItem> DRILL = ModItems.ITEMS.register(
            "pioche_a_forage",
            () -> new DrillPickaxeItem(new Item.Properties()
                    .rarity(Rarity.RARE)
                    .attributes(PickaxeItem.createAttributes(DrillPickaxeItem.Tier.INSTANCE, 1.0F, -3.0F))));

    private GearItems() {}

    /**
     * Ids under the sydaza namespace, so the reach modifier cannot collide with other mods'
     * modifiers on the same attribute.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    /**
     * Registers the creative tab placements.
     */
    static void init() {
        // Only the shields, the mace, the grappling hook and the rope are placed here; the scythe,
        // jewels, capes, goggles and drill get no tab placement from this method.
        ModCreativeTabs.place(MYCILIAN_SHIELD, "equipement");
        ModCreativeTabs.place(IGNEEN_SHIELD, "equipement");
        ModCreativeTabs.place(FORGE_MACE, "equipement");
        ModCreativeTabs.place(GRAPPLING_HOOK, "equipement");
        ModCreativeTabs.place(RAPPEL_ROPE, "equipement");
    }
}
