/*
 * Describes one colony currency item: the faction that minted it and whether it is a purse.
 * Currency reads people() and isPurse() to tell coins from purses, to find which faction a stack
 * belongs to, and to value it. The tooltip adds a gray line keyed by the faction id and, for
 * purses only, a dark gray line naming PURSE_VALUE coins in that faction's currency.
 */
package com.sydaza.sydaza.colony.currency;

import com.sydaza.sydaza.colony.Faction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A colony currency: the piece coin, or the purse of nine. The tooltip says
 * which people minted it.
 */
public class CurrencyItem extends Item {

    private final Faction people;
    /**
     * When true, Currency.isCoin reports false, and payout and PriceFloor count each item as
     * PURSE_VALUE coins instead of one.
     */
    private final boolean purse;

    public CurrencyItem(Faction people, boolean purse, Properties properties) {
        super(properties);
        this.people = people;
        this.purse = purse;
    }

    public Faction people() { return people; }

    public boolean isPurse() { return purse; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.sydaza.currency." + people.id)
                .withStyle(ChatFormatting.GRAY));
        if (purse) {
            tooltip.add(Component.translatable("tooltip.sydaza.currency.purse",
                    Currency.amount(people, Currency.PURSE_VALUE)).withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
