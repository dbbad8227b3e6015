package com.sydaza.sydaza.common;

import com.sydaza.sydaza.advancements.ModAdvancements;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;

/**
 * Anvil effects of the Blacksmith and Anvil Rest enchantments.
 *
 * <ul>
 *   <li><b>Anvil Rest</b> on any item in the player's inventory: the anvil
 *       never breaks.</li>
 *   <li><b>Blacksmith</b> on the left input: a refund of part of the XP
 *       levels spent, and a lower chance of the anvil breaking.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class BlacksmithEventHandler {
	
	private BlacksmithEventHandler() {
	}
	
	/** Share of the level cost refunded per level of the enchantment —
	 *  floor(cost × level × this). */
	private static final float XP_REFUND_PER_LEVEL = 0.15F;
	/** Share of the anvil-breaking chance removed per level of the enchantment. */
	private static final float BREAK_CHANCE_REDUCTION_PER_LEVEL = 0.25F;
	
	@SubscribeEvent
	public static void onAnvilRepair(AnvilRepairEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		ServerLevel level = player.serverLevel();
		
		// An Anvil Rest item anywhere in the inventory: the anvil never breaks.
		if (hasAnvilRestCharm(level, player.getInventory())) {
			event.setBreakChance(0.0F);
			ModAdvancements.grant(player, "repos_bien_merite");
		}
		
		// Only the left input's Blacksmith level counts.
		int lvl = ModEnchantments.getLevel(level, event.getLeft(), ModEnchantments.BLACKSMITH);
		if (lvl <= 0) {
			return;
		}
		
		// XP refund, rounded down and capped so at least one level is still paid.
		if (!event.getRight().isEmpty()
				&& !player.getAbilities().instabuild
				&& player.containerMenu instanceof AnvilMenu anvil) {
			int cost = anvil.getCost();
			// Cost 10 at level 3 gives floor(10 × 3 × 0.15) = 4. Cost 2 at level 10 would give 3,
			// but the cap cuts it to 1, so at least one level is always paid.
			int refund = Math.min(cost - 1, (int) Math.floor(cost * lvl * XP_REFUND_PER_LEVEL));
			if (refund > 0) {
				player.giveExperienceLevels(refund);
			}
		}
		
		// Each level removes 25% of the break chance, and level 4 or more removes all of it. At
		// level 2 a chance of 0.12 becomes 0.06.
		float reduction = Math.min(1.0F, lvl * BREAK_CHANCE_REDUCTION_PER_LEVEL);
		event.setBreakChance(Math.max(0.0F, event.getBreakChance() * (1.0F - reduction)));
	}
	
	/**
	 * True when any stack in the player's inventory, hotbar included,
	 * bears the Anvil Rest enchantment.
	 */
	private static boolean hasAnvilRestCharm(ServerLevel level, Inventory inventory) {
		// The inventory size also covers the armour and offhand slots.
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (!stack.isEmpty()
					&& ModEnchantments.getLevel(level, stack, ModEnchantments.ANVIL_REST) > 0) {
				return true;
			}
		}
		return false;
	}
}
