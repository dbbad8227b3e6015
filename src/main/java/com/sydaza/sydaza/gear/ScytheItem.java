package com.sydaza.sydaza.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

/**
 * La faux mycilienne : lente, mais elle porte un demi-bloc plus loin (GearItems), et chaque coup
 * direct empoisonne (GearEvents). Du fer pour la solidité et la réparation.
 */
public class ScytheItem extends SwordItem {

    public ScytheItem(Item.Properties properties) {
        super(Tiers.IRON, properties);
    }

    /**
     * May this player break the block at {@code pos} here? False under spawn protection, where
     * the world refuses the player (e.g. a claimed area) and where the game mode forbids it
     * (adventure, spectator).
     */
    public static boolean mayBreak(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return !player.server.isUnderSpawnProtection(level, pos, player)
                && level.mayInteract(player, pos)
                && !player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.sydaza.faux_mycilienne").withStyle(ChatFormatting.GOLD));
    }
}
