package com.sydaza.sydaza.calendar;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Le calendrier : utilisé, il demande au serveur le calendrier, qui s'ouvre à la réponse. */
public class CalendarItem extends Item {

    public CalendarItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Same path as the key: the request is rate-limited by the server.
        if (level.isClientSide()) {
            PacketDistributor.sendToServer(CalendarRequestPayload.INSTANCE);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
