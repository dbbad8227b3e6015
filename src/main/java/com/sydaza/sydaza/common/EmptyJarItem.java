package com.sydaza.sydaza.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Bocal vide. La capture se fait côté luciole (FireflyEntity.mobInteract), qui rend un
 * {@link FireflyJarItem} de sa couleur ; une ruche de lucioles rend aussi ce bocal vide.
 */
public class EmptyJarItem extends Item {

    public EmptyJarItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.bocal_vide").withStyle(ChatFormatting.GRAY));
    }
}
