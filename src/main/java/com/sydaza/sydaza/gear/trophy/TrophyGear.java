package com.sydaza.sydaza.gear.trophy;

import com.sydaza.sydaza.bosses.BossItems;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModArmorMaterials;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.ModRegistries;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registers the trophy gear: the Matriarche's mantle, the worm-tooth
 * blade, the faction gauntlets, and the Cœur d'étoile curio. Call
 * {@link #init()} so the static registrations fire.
 */
public final class TrophyGear {

	/** Durability multiplier of the mantle. */
	public static final int MANTLE_DURABILITY = 37;

	/**
	 * The mantle's armour material: leather equip sound, 2.5
	 * toughness, repaired with the matriarch's fur.
	 */
	public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATRIARCH_MATERIAL =
			ModArmorMaterials.ARMOR_MATERIALS.register("matriarche", TrophyGear::matriarchMaterial);

	/** Star fragments stored in a Cœur d'étoile. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> STAR_FRAGMENTS =
			ModRegistries.DATA_COMPONENTS.register("fragments_stellaires", () ->
					DataComponentType.<Integer>builder()
							.persistent(ExtraCodecs.NON_NEGATIVE_INT)
							.networkSynchronized(ByteBufCodecs.VAR_INT)
							.build());

	/** <b>Dent du Ver</b> — netherite-grade tier, repaired with worm teeth. */
	public static final Tier WORM_TOOTH_TIER = new SimpleTier(
			BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0f, 4.0f, 15,
			() -> Ingredient.of(BossItems.WORM_TOOTH.get()));

	/** Manteau de la Matriarche — the roaring trophy chestplate. */
	public static final DeferredHolder<Item, MatriarchMantleItem> MATRIARCH_MANTLE =
			ModItems.ITEMS.register("manteau_de_la_matriarche", () -> new MatriarchMantleItem(MATRIARCH_MATERIAL,
					new Item.Properties()
							.durability(ArmorItem.Type.CHESTPLATE.getDurability(MANTLE_DURABILITY))
							.rarity(Rarity.RARE)));

	/** <b>Lame dent du Ver</b> — the trophy blade. */
	public static final DeferredHolder<Item, WormToothBladeItem> WORM_TOOTH_BLADE =
			ModItems.ITEMS.register("lame_dent_du_ver", () -> new WormToothBladeItem(WORM_TOOTH_TIER,
					new Item.Properties()
							.rarity(Rarity.RARE)
							.attributes(SwordItem.createAttributes(WORM_TOOTH_TIER, 3, -2.4f))));

	/** <b>Gantelets du colosse</b> — the Mycilian gauntlets: spore-glow shockwaves. */
	public static final DeferredHolder<Item, TrophyGauntletsItem> COLOSSUS_GAUNTLETS =
			ModItems.ITEMS.register("gantelets_du_colosse", () -> new TrophyGauntletsItem(Faction.MYCILIAN));

	/** <b>Gantelets de l'enclume</b> — the Igneen gauntlets: ember shockwaves. */
	public static final DeferredHolder<Item, TrophyGauntletsItem> ANVIL_GAUNTLETS =
			ModItems.ITEMS.register("gantelets_de_l_enclume", () -> new TrophyGauntletsItem(Faction.IGNEEN));

	/** <b>Cœur d'étoile</b> — the star-heart curio. */
	public static final DeferredHolder<Item, StarHeartItem> STAR_HEART =
			ModItems.ITEMS.register("coeur_d_etoile", StarHeartItem::new);

	/**
	 * Holds only the static registrations and is never instantiated.
	 */
	private TrophyGear() {}

	/** Loads the class so the static registrations run. */
	public static void init() {}

	/**
	 * All ids use the sydaza namespace. The armour layer texture is looked up under this path.
	 */
	static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("sydaza", path);
	}

	private static ArmorMaterial matriarchMaterial() {
		// Defence per armour type. BODY is the animal body-armour slot.
		var defense = new EnumMap<ArmorItem.Type, Integer>(ArmorItem.Type.class);
		defense.put(ArmorItem.Type.BOOTS, 3);
		defense.put(ArmorItem.Type.LEGGINGS, 6);
		// The mantle is a chestplate, so it uses 8. Its durability is 16 × MANTLE_DURABILITY =
		// 592.
		defense.put(ArmorItem.Type.CHESTPLATE, 8);
		defense.put(ArmorItem.Type.HELMET, 3);
		defense.put(ArmorItem.Type.BODY, 11);
		// Enchantability 15, toughness 2.5 and knockback resistance 0.05. Repairs with matriarch
		// fur.
		return new ArmorMaterial(defense, 15, SoundEvents.ARMOR_EQUIP_LEATHER,
				() -> Ingredient.of(BossItems.MATRIARCH_FUR.get()),
				List.of(new ArmorMaterial.Layer(id("matriarche"))), 2.5f, 0.05f);
	}
}
