// Stand-in for Minecraft 1.21.1's ProjectileWeaponItem (with NeoForge 21.1's customArrow): plain, only what Sydaza calls.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public abstract class ProjectileWeaponItem extends Item {
    /**
     * Only the plain arrow item matches here, whereas the game tests the arrows item tag, which
     * also takes spectral and tipped arrows.
     */
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(Items.ARROW);
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY.or(stack -> stack.is(Items.FIREWORK_ROCKET));

    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public abstract int getDefaultProjectileRange();

    @Override
    public int getEnchantmentValue() {
        return 1;
    }

    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }

    /** The ammunition the shooter would use: held first, then the inventory; creative players always have an arrow. */
    protected ItemStack findAmmo(LivingEntity shooter, Predicate<ItemStack> supported) {
        for (ItemStack held : new ItemStack[]{shooter.getOffhandItem(), shooter.getMainHandItem()}) {
            if (supported.test(held)) return held;
        }
        if (shooter instanceof Player player) {
            var inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (supported.test(inv.getItem(i))) return inv.getItem(i);
            }
            if (player.hasInfiniteMaterials()) return new ItemStack(Items.ARROW);
        }
        return ItemStack.EMPTY;
    }
}
