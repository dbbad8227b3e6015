/*
 * Gives a Curio item its bonuses through getAttributeModifiers, which Curios calls with the slot
 * context and a modifier id; a new multimap is built on each call holding three flat additions
 * that all share that id. The tooltip adds two translated lines, gold first and then gray.
 */
package com.sydaza.sydaza.common;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * An epic, unstackable Curio relic that adds 4 armour, 2 armour toughness
 * and 0.3 knockback resistance while worn.
 */
public class GuardianRelicItem extends Item implements ICurioItem {
	
	public GuardianRelicItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	}
	
	/**
	 * The caller's id is reused for all three modifiers, which works because each one goes under a
	 * different attribute key.
	 */
	public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
			SlotContext slotContext, ResourceLocation id, ItemStack stack) {
		Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
		modifiers.put(Attributes.ARMOR, new AttributeModifier(
				id, 4.0D, AttributeModifier.Operation.ADD_VALUE));
		modifiers.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
				id, 2.0D, AttributeModifier.Operation.ADD_VALUE));
		// ADD_VALUE adds 0.3 straight onto knockback resistance, whose value runs from 0 to 1, so
		// this cancels 30% of knockback.
		modifiers.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(
				id, 0.3D, AttributeModifier.Operation.ADD_VALUE));
		return modifiers;
	}
	
	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.sydaza.guardian_relic")
				.withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.translatable("tooltip.sydaza.emblem_worn")
				.withStyle(ChatFormatting.GRAY));
	}
}
