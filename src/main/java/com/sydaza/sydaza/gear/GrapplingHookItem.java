package com.sydaza.sydaza.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Le grappin de mineur : un clic lance le crochet ({@link GrapplingHookEntity}), un second clic
 * le décroche. Il s'use d'un point à chaque ancrage (côté entité).
 */
public class GrapplingHookItem extends Item {

    /**
     * Launch speed in blocks per tick. With 1% drag and 0.03 gravity the hook covers its 24-block
     * range in about 14 ticks, inside its 30-tick flight limit.
     */
    private static final float SPEED = 2.0F;

    public GrapplingHookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server owns the hook: it spawns it, finds it and removes it. The client only swings.
        if (!level.isClientSide) {
            GrapplingHookEntity hook = GrapplingHookEntity.of(player);
            if (hook != null) {
                // Un crochet est déjà dehors : on le décroche.
                hook.discard();
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.6F, 1.2F);
            } else {
                hook = new GrapplingHookEntity(level, player);
                hook.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, SPEED, 1.0F);
                level.addFreshEntity(hook);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.6F, 0.6F);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.grappin_de_mineur").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.sydaza.grappin_de_mineur.release")
                .withStyle(ChatFormatting.GRAY));
    }
}
