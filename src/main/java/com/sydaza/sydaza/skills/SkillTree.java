/*
 * Builds, once when the class loads, a fixed registry of skill nodes for five categories, each
 * with a zero-cost apprentice root. Most nodes come from addChain, which expands one curve of
 * values into tiers named chain_1 to chain_n, each parented to the tier before it. The curve is
 * kept in CHAINS so that Node.description can fill in the number for its own tier. Only the static
 * block fills NODES and CHAINS; allIds, get, values and nodes read them.
 */
package com.sydaza.sydaza.skills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Static structure of every tree. Pure data, no client references, safe to
 * touch from the server.
 */
public final class SkillTree {

	/**
	 * A node is either standalone, or one tier of a chain. Chain tiers share
	 * the chain's translation keys: the name gets the tier as a roman numeral
	 * and the description gets the curve's value at that tier.
	 */
	public record Node(String id, SkillCategory category, int x, int y, int cost, String parent, String icon, String chain, int tier) {
		/**
		 * A standalone node uses its own id in the key. A chain tier uses the chain's key with a
		 * numeral argument, so miner_speed_3 gives key skill.sydaza.miner_speed.name with "III".
		 */
		public Component name() {
			return chain == null ? Component.translatable("skill.sydaza." + id + ".name") : Component.translatable("skill.sydaza." + chain + ".name", roman(tier));
		}

		public Component description() {
			// The tier is 1-based, so tier - 1 indexes the curve. For miner_vein_5, the curve {3,
			// 5, 8, 12, 20, 30, 45} gives 20, which is passed as "20". This works because addChain
			// stores the curve before it creates any node that carries the chain name.
			return chain == null ? Component.translatable("skill.sydaza." + id + ".desc") : Component.translatable("skill.sydaza." + chain + ".desc", format(CHAINS.get(chain)[tier - 1]));
		}
	}

	/**
	 * Insertion order is kept, so allIds and nodes(category) list each root before its tiers, in
	 * the order of the calls below. A repeated id would replace the earlier node but keep that
	 * node's position.
	 */
	private static final Map<String, Node> NODES = new LinkedHashMap<>();
	/**
	 * Holds each chain's curve, keyed by chain name. Lookups here go only by name, so no order is
	 * kept.
	 */
	private static final Map<String, double[]> CHAINS = new HashMap<>();
	/**
	 * Slot 0 is empty so a tier indexes its own numeral directly. Tiers 1 to 10 get numerals; the
	 * longest chain here has 7 tiers.
	 */
	private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

	static {
		// ---------------------------------------------------- Miner (11 skills)
		add(new Node("miner_apprentice", SkillCategory.MINER, 0, 4, 0, null, "minecraft:wooden_pickaxe", null, 0));
		// Five values make five nodes, miner_speed_1 to miner_speed_5, placed at x 1 to 5 in row
		// 0. They cost 1, 1, 2, 2 and 3, and only tier 1 hangs from miner_apprentice. The costs
		// array must be at least as long as the value list.
		addChain(SkillCategory.MINER, "miner_speed", 0, "miner_apprentice", "minecraft:iron_pickaxe", new int[]{1, 1, 2, 2, 3}, 10, 20, 30, 40, 50);
		addChain(SkillCategory.MINER, "miner_vein", 1, "miner_apprentice", "minecraft:coal_ore", new int[]{1, 1, 2, 2, 2, 3, 3}, 3, 5, 8, 12, 20, 30, 45);
		// A standalone node can hang from a chain tier by that tier's generated id. Its x matches
		// the column of the tier it hangs from: vein_1 at 1, vein_2 at 2, vein_3 at 3.
		add(new Node("miner_wood",  SkillCategory.MINER, 1, 2, 1, "miner_vein_1", "minecraft:iron_axe", null, 0));
		add(new Node("miner_crops", SkillCategory.MINER, 2, 2, 1, "miner_vein_2", "minecraft:iron_hoe", null, 0));
		add(new Node("miner_magnet", SkillCategory.MINER, 3, 2, 2, "miner_vein_3", "minecraft:lodestone", null, 0));
		addChain(SkillCategory.MINER, "miner_lucky", 3, "miner_apprentice", "minecraft:raw_gold", new int[]{1, 1, 2, 3}, 1, 2, 3, 5);
		// Fractional values such as 0.25 show as decimals in the description, while 1.00 shows as
		// "1".
		addChain(SkillCategory.MINER, "miner_reach", 4, "miner_apprentice", "minecraft:lead", new int[]{1, 1, 2, 2}, 0.25, 0.50, 0.75, 1.00);
		addChain(SkillCategory.MINER, "miner_dive", 5, "miner_apprentice", "minecraft:sculk_shrieker", new int[]{1, 2, 2}, 25, 50, 75);
		addChain(SkillCategory.MINER, "miner_legs", 6, "miner_apprentice", "minecraft:iron_boots", new int[]{1, 2, 2}, 4, 8, 12);
		addChain(SkillCategory.MINER, "miner_smelt", 7, "miner_apprentice", "minecraft:blast_furnace", new int[]{1, 1, 2, 2, 3, 3}, 10, 25, 40, 60, 80, 100);
		addChain(SkillCategory.MINER, "miner_fuel", 8, "miner_apprentice", "minecraft:coal", new int[]{1, 1, 2, 2, 3}, 25, 50, 75, 100, 150);

		// --------------------------------------------- Enchanter (7 skills)
		add(new Node("ench_apprentice", SkillCategory.ENCHANTER, 0, 3, 0, null, "minecraft:book", null, 0));
		addChain(SkillCategory.ENCHANTER, "ench_lapis", 0, "ench_apprentice", "minecraft:lapis_lazuli", new int[]{1, 1, 2, 2, 3}, 10, 20, 30, 40, 50);
		addChain(SkillCategory.ENCHANTER, "ench_flask", 1, "ench_apprentice", "minecraft:experience_bottle", new int[]{1, 1, 2, 3}, 10, 20, 30, 40);
		addChain(SkillCategory.ENCHANTER, "ench_levels", 2, "ench_apprentice", "minecraft:enchanted_book", new int[]{1, 2, 2, 3}, 0.25, 0.50, 0.75, 1.00);
		addChain(SkillCategory.ENCHANTER, "ench_scholar", 3, "ench_apprentice", "minecraft:writable_book", new int[]{1, 2, 2, 3}, 4, 8, 12, 16);
		addChain(SkillCategory.ENCHANTER, "ench_inspiration", 4, "ench_apprentice", "minecraft:amethyst_shard", new int[]{1, 1, 2, 2}, 20, 40, 60, 90);
		addChain(SkillCategory.ENCHANTER, "ench_disenchant", 5, "ench_apprentice", "minecraft:grindstone", new int[]{1, 2, 2, 3}, 25, 50, 75, 100);
		addChain(SkillCategory.ENCHANTER, "ench_arcane", 6, "ench_apprentice", "minecraft:splash_potion", new int[]{1, 1, 2, 2, 3}, 10, 20, 30, 40, 50);

		// ---------------------------------------------------- Fighter (11 skills)
		add(new Node("fight_apprentice", SkillCategory.FIGHTER, 0, 5, 0, null, "minecraft:wooden_sword", null, 0));
		addChain(SkillCategory.FIGHTER, "fight_speed", 0, "fight_apprentice", "minecraft:stone_sword", new int[]{1, 1, 2, 2, 3}, 2, 5, 8, 10, 13);
		addChain(SkillCategory.FIGHTER, "fight_damage", 1, "fight_apprentice", "minecraft:iron_sword", new int[]{1, 1, 2, 2, 3}, 0.50, 1.00, 1.50, 2.00, 3.00);
		addChain(SkillCategory.FIGHTER, "fight_crit", 2, "fight_apprentice", "minecraft:netherite_sword", new int[]{1, 2, 2, 3}, 5, 10, 15, 25);
		addChain(SkillCategory.FIGHTER, "fight_raid", 3, "fight_apprentice", "minecraft:iron_axe", new int[]{1, 1, 2, 2, 3}, 5, 10, 15, 20, 30);
		addChain(SkillCategory.FIGHTER, "fight_adrenaline", 4, "fight_apprentice", "minecraft:sugar", new int[]{1, 2, 2, 3}, 2, 4, 6, 8);
		// Unlike the other fighter chains, this one's first tier costs 2 rather than 1.
		addChain(SkillCategory.FIGHTER, "fight_secondwind", 5, "fight_apprentice", "minecraft:golden_apple", new int[]{2, 2, 3, 3}, 20, 30, 40, 50);
		addChain(SkillCategory.FIGHTER, "fight_footing", 6, "fight_apprentice", "minecraft:shield", new int[]{1, 1, 2, 2, 3}, 10, 20, 30, 40, 50);
		addChain(SkillCategory.FIGHTER, "fight_dodge", 7, "fight_apprentice", "minecraft:feather", new int[]{1, 1, 2, 2, 3}, 3, 6, 9, 12, 16);
		addChain(SkillCategory.FIGHTER, "fight_rest", 8, "fight_apprentice", "minecraft:campfire", new int[]{1, 2, 2, 3}, 0.50, 1.00, 1.50, 2.00);
		addChain(SkillCategory.FIGHTER, "fight_heart", 9, "fight_apprentice", "minecraft:apple", new int[]{1, 2, 3}, 1, 2, 3);
		addChain(SkillCategory.FIGHTER, "fight_rock", 10, "fight_apprentice", "minecraft:iron_chestplate", new int[]{1, 2, 2}, 1, 2, 3);

		// ---------------------------------------------------- Farmer (9 skills)
		add(new Node("farm_apprentice", SkillCategory.FARMER, 0, 4, 0, null, "minecraft:wooden_hoe", null, 0));
		addChain(SkillCategory.FARMER, "farm_yield", 0, "farm_apprentice", "minecraft:composter", new int[]{1, 1, 2, 2, 3}, 5, 10, 15, 22, 30);
		addChain(SkillCategory.FARMER, "farm_seed", 1, "farm_apprentice", "minecraft:wheat_seeds", new int[]{1, 1, 2, 3}, 10, 20, 30, 45);
		addChain(SkillCategory.FARMER, "farm_twin", 2, "farm_apprentice", "minecraft:egg", new int[]{1, 2, 2, 3}, 5, 10, 15, 25);
		addChain(SkillCategory.FARMER, "farm_soil", 3, "farm_apprentice", "minecraft:hay_block", new int[]{1, 2}, 50, 100);
		addChain(SkillCategory.FARMER, "farm_feast", 4, "farm_apprentice", "minecraft:bread", new int[]{1, 1, 2, 3}, 1, 2, 3, 4);
		addChain(SkillCategory.FARMER, "farm_grow", 5, "farm_apprentice", "minecraft:bone_meal", new int[]{1, 2, 2, 3}, 20, 40, 70, 110);
		addChain(SkillCategory.FARMER, "farm_breeder", 6, "farm_apprentice", "minecraft:lead", new int[]{1, 2, 2, 3}, 1, 2, 3, 5);
		// The only icon here from the mod's own namespace rather than the base game's.
		addChain(SkillCategory.FARMER, "farm_deep", 7, "farm_apprentice", "sydaza:ble_des_trefonds", new int[]{1, 2, 2}, 50, 100, 150);
		addChain(SkillCategory.FARMER, "farm_shear", 8, "farm_apprentice", "minecraft:shears", new int[]{1, 1, 2, 2}, 20, 40, 60, 80);

		// ----------------------------------------------------- Fisher (10 skills)
		add(new Node("fish_apprentice", SkillCategory.FISHER, 0, 4, 0, null, "minecraft:stick", null, 0));
		addChain(SkillCategory.FISHER, "fish_double", 0, "fish_apprentice", "minecraft:cod", new int[]{1, 2, 2, 3}, 5, 10, 15, 25);
		addChain(SkillCategory.FISHER, "fish_treasure", 1, "fish_apprentice", "minecraft:chest", new int[]{1, 2, 2, 3}, 3, 6, 10, 15);
		addChain(SkillCategory.FISHER, "fish_lava", 2, "fish_apprentice", "minecraft:lava_bucket", new int[]{1, 2, 2, 3}, 10, 20, 30, 45);
		addChain(SkillCategory.FISHER, "fish_bite", 3, "fish_apprentice", "minecraft:clock", new int[]{1, 1, 2, 2}, 5, 10, 15, 25);
		addChain(SkillCategory.FISHER, "fish_xp", 4, "fish_apprentice", "minecraft:experience_bottle", new int[]{1, 1, 2, 3}, 2, 4, 7, 10);
		addChain(SkillCategory.FISHER, "fish_meal", 5, "fish_apprentice", "minecraft:cooked_salmon", new int[]{1, 1, 2, 3}, 1, 2, 3, 4);
		addChain(SkillCategory.FISHER, "fish_salvage", 6, "fish_apprentice", "minecraft:lily_pad", new int[]{1, 1, 2, 2}, 20, 40, 60, 80);
		addChain(SkillCategory.FISHER, "fish_rain", 7, "fish_apprentice", "minecraft:water_bucket", new int[]{1, 2, 2}, 10, 20, 30);
		addChain(SkillCategory.FISHER, "fish_night", 8, "fish_apprentice", "minecraft:lantern", new int[]{1, 1, 2}, 25, 50, 100);
		addChain(SkillCategory.FISHER, "fish_snack", 9, "fish_apprentice", "minecraft:dried_kelp", new int[]{1, 2, 2}, 1, 2, 3);
	}

	/**
	 * The private constructor means the class is used only through its static members.
	 */
	private SkillTree() {}

	/**
	 * Keyed by id, so put replaces any node already registered under the same id.
	 */
	private static void add(Node node) {
		NODES.put(node.id(), node);
	}

	/** A chain is registered as its curve plus one node per tier. */
	private static void addChain(SkillCategory category, String chain, int row, String root, String icon, int[] costs, double... values) {
		// The curve is stored before the loop, so every tier node built below can find its values
		// by chain name.
		CHAINS.put(chain, values);
		for (int tier = 1; tier <= values.length; tier++) {
			// Tier 1 hangs from the root and each later tier from the one before. For miner_vein
			// tier 3, the parent is miner_vein_2.
			String parent = tier == 1 ? root : chain + "_" + (tier - 1);
			// The x coordinate is the tier and the y coordinate is the row, with cost costs[tier -
			// 1]. If costs is shorter than values, this throws ArrayIndexOutOfBoundsException
			// inside the static initializer, and the class then fails to initialize.
			add(new Node(chain + "_" + tier, category, tier, row, costs[tier - 1], parent, icon, chain, tier));
		}
	}

	/**
	 * Returns the map's key-set view, in registration order, rather than a separate set.
	 */
	public static Set<String> allIds() { return NODES.keySet(); }

	/**
	 * Returns null for an id that was never registered.
	 */
	public static Node get(String id) { return NODES.get(id); }

	/** The value curve of a chain, one entry per tier. Returns null if unknown. */
	public static double[] values(String chain) { return CHAINS.get(chain); }

	/**
	 * Scans every node on each call and builds a new list. Registration order is kept, so the
	 * category's apprentice root comes first.
	 */
	public static List<Node> nodes(SkillCategory category) {
		List<Node> list = new ArrayList<>();
		for (Node node : NODES.values()) if (node.category() == category) list.add(node);
		return list;
	}

	/**
	 * A tier outside 0 to 10 falls back to plain digits, so 11 gives "11".
	 */
	private static String roman(int tier) { return tier >= 0 && tier < ROMAN.length ? ROMAN[tier] : String.valueOf(tier); }

	private static String format(double value) {
		// Whole numbers print without a trailing ".0": 20.0 gives "20", while 0.75 stays "0.75".
		// Math.rint equals the value only when the value has no fractional part.
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
