// Stand-in for Minecraft 1.21.1's CrossbowItem: plain (loads ammunition into the charged-projectiles component, shoots arrows).
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

public class CrossbowItem extends ProjectileWeaponItem {
    public static final int DEFAULT_RANGE = 8;
    private static final int DEFAULT_CHARGE_DURATION = 25;

    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return ARROW_OR_FIREWORK;
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ChargedProjectiles charged = stack.get(DataComponents.CHARGED_PROJECTILES);
        if (charged != null && !charged.isEmpty()) {
            if (!level.isClientSide()) {
                for (ItemStack ammo : charged.getItems()) {
                    // Each charged item is always fired as a plain Arrow here, with no firework
                    // rockets, Multishot spread or shooting sound, unlike Minecraft's crossbow,
                    // which launches fireworks as rockets and fans out extra projectiles.
                    AbstractArrow arrow = customArrow(new Arrow(level, player, ammo.copyWithCount(1), stack), ammo, stack);
                    arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.15F, 1.0F);
                    level.addFreshEntity(arrow);
                }
                stack.hurtAndBreak(charged.getItems().size(), player,
                        hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
            }
            stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
            return InteractionResultHolder.consume(stack);
        }
        if (findAmmo(player, getAllSupportedProjectiles()).isEmpty()) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        int used = getUseDuration(stack, entity) - timeLeft;
        if (used < getChargeDuration(stack, entity) || isCharged(stack)) return;
        ItemStack ammo = findAmmo(entity, getAllSupportedProjectiles());
        if (ammo.isEmpty()) return;
        // Exactly one projectile is loaded here, unlike Minecraft, where Multishot loads several
        // copies into the charged-projectiles component.
        stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(ammo.copyWithCount(1)));
        ammo.consume(1, entity);
    }

    public static boolean isCharged(ItemStack stack) {
        ChargedProjectiles charged = stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        return !charged.isEmpty();
    }

    /**
     * The duration is always 25 ticks in this stub and the stack and shooter are ignored, unlike
     * Minecraft, where enchantments such as Quick Charge shorten it.
     */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        return DEFAULT_CHARGE_DURATION;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    @Override
    public boolean useOnRelease(ItemStack stack) {
        return stack.is(this);
    }

    @Override
    public int getDefaultProjectileRange() {
        return DEFAULT_RANGE;
    }

    public static List<ItemStack> chargedItems(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).getItems();
    }
}
