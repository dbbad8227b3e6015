package com.sydaza.sydaza.common;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gives each player the Patchouli guide book on first login.  Does nothing
 * when Patchouli is not installed.
 */
@EventBusSubscriber(modid = "sydaza")
public final class GuideBookHandler {
	
	private GuideBookHandler() {
	}
	
	private static final String GIVEN_TAG = "sydaza_guide_given";
	private static final ResourceLocation BOOK_ITEM =
			ResourceLocation.parse("patchouli:guide_book");
	private static final ResourceLocation BOOK_COMPONENT =
			ResourceLocation.parse("patchouli:book");
	private static final ResourceLocation BOOK_ID =
			ResourceLocation.fromNamespaceAndPath("sydaza", "guide");
	
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| !ModList.get().isLoaded("patchouli")) {
			return;
		}
		// Only once per player.
		CompoundTag data = player.getPersistentData();
		CompoundTag persisted = data.getCompound(Player.PERSISTED_NBT_TAG);
		// The flag lives in the part of the persistent data kept across respawns, so the book is
		// given once per player. A flag saved before, outside that part, still counts.
		if (persisted.getBoolean(GIVEN_TAG) || data.getBoolean(GIVEN_TAG)) {
			return;
		}
		ItemStack book = guideBook();
		// No flag is written when the book cannot be built, so a later login tries again.
		if (book.isEmpty()) {
			return;
		}
		// The flag is set before the book is handed over. With a full inventory, the book is
		// dropped at the player's feet rather than lost.
		persisted.putBoolean(GIVEN_TAG, true);
		data.put(Player.PERSISTED_NBT_TAG, persisted);
		player.getInventory().placeItemBackInInventory(book);
		player.displayClientMessage(Component.translatable("message.sydaza.guide_given"), false);
	}
	
	/**
	 * Resolved by registry name: Patchouli is optional, so there is no
	 * compile-time dependency on it.  Returns {@link ItemStack#EMPTY} if
	 * the book item or its data component is unknown.
	 */
	@SuppressWarnings("unchecked")
	private static ItemStack guideBook() {
		// The item registry falls back to air for an unknown name, while the component registry
		// gives null. That is why both checks are needed.
		Item book = BuiltInRegistries.ITEM.get(BOOK_ITEM);
		DataComponentType<?> type =
				BuiltInRegistries.DATA_COMPONENT_TYPE.get(BOOK_COMPONENT);
		if (book == Items.AIR || type == null) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = new ItemStack(book);
		// This assumes Patchouli's book component holds a ResourceLocation.
		stack.set((DataComponentType<ResourceLocation>) type, BOOK_ID);
		return stack;
	}
}
