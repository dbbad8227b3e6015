package com.sydaza.sydaza.gear.trophy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

/**
 * <b>Lame dent du Ver</b> — trophy sword cut from the Deep Worm's
 * tooth: netherite-grade ({@link TrophyGear#WORM_TOOTH_TIER}),
 * repaired with worm teeth.
 */
public class WormToothBladeItem extends SwordItem {

	public WormToothBladeItem(Tier tier, Properties properties) {
		super(tier, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		tooltip.add(Component.translatable("tooltip.sydaza.lame_dent_du_ver")
				.withStyle(ChatFormatting.GOLD));
	}
}
