package com.sydaza.sydaza.common;

import java.util.List;

import com.sydaza.sydaza.creatures.RucheDeLuciolesBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.LevelReader;

/**
 * Bocal vide. La capture se fait côté luciole (FireflyEntity.mobInteract), qui rend un
 * {@link FireflyJarItem} de sa couleur ; une ruche de lucioles rend aussi ce bocal vide.
 */
public class EmptyJarItem extends Item {

    public EmptyJarItem(Item.Properties properties) {
        super(properties);
    }

    /** Accroupi, le bocal atteint quand même la ruche, qui lui rend alors une de ses lucioles. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return level.getBlockState(pos).getBlock() instanceof RucheDeLuciolesBlock;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.bocal_vide").withStyle(ChatFormatting.GRAY));
    }
}
