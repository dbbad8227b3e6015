package com.sydaza.sydaza.common;

import com.sydaza.sydaza.bosses.BossProjectileEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Bâton de mage des deux peuples. Un clic lance un sort : une nuée de spores qui empoisonne et
 * fatigue (mycilien) ou une boule de braise qui enflamme (igneen). Chaque sort use le bâton d'un
 * point et le laisse se recharger une seconde.
 */
public class SpellStaffItem extends Item {

    /** The two staffs: which spell each one casts. */
    public enum Kind {
        SPORE(BossProjectileEntity.Kind.SPORE),
        EMBER(BossProjectileEntity.Kind.EMBER);

        final BossProjectileEntity.Kind bolt;

        Kind(BossProjectileEntity.Kind bolt) {
            this.bolt = bolt;
        }
    }

    /** Ticks before the staff can cast again. */
    private static final int COOLDOWN = 20;
    private static final float BOLT_SPEED = 1.5F;

    private final Kind kind;

    public SpellStaffItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            BossProjectileEntity bolt = new BossProjectileEntity(level, player, kind.bolt);
            bolt.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, BOLT_SPEED, 1.0F);
            level.addFreshEntity(bolt);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    kind == Kind.SPORE ? SoundEvents.EVOKER_CAST_SPELL : SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 0.8F, 1.2F);
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable(kind == Kind.SPORE ? "tooltip.sydaza.baton_magique_mycilien"
                : "tooltip.sydaza.baton_de_braise").withStyle(ChatFormatting.GRAY));
    }
}
