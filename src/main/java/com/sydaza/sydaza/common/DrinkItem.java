package com.sydaza.sydaza.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;

/**
 * A consumable with a one-line tooltip that can use the drinking animation
 * and sound instead of the eating ones.
 */
public class DrinkItem extends Item {
	
	/** The lang key of the one-line tooltip. */
	private final String tooltipKey;
	/** Whether the item is drunk rather than eaten. */
	private final boolean drink;
	
	public DrinkItem(Item.Properties properties, String tooltipKey, boolean drink) {
		super(properties);
		this.tooltipKey = tooltipKey;
		this.drink = drink;
	}
	
	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		// Without the drink flag the animation and eating sound fall back to the plain item
		// defaults.
		return drink ? UseAnim.DRINK : super.getUseAnimation(stack);
	}
	
	public SoundEvent getDrinkingSound() {
		// This returns the drinking sound whatever `drink` is.
		return SoundEvents.GENERIC_DRINK;
	}
	
	@Override
	public SoundEvent getEatingSound() {
		return drink ? SoundEvents.GENERIC_DRINK : super.getEatingSound();
	}
	
	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// There is exactly one tooltip line, and the key is shown as given.
		tooltip.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
	}
}
