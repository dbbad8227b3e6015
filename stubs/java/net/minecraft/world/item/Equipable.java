// Stand-in for Minecraft 1.21.1's Equipable: plain, only what Sydaza calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    @Nullable
    static Equipable get(ItemStack stack) {
        return stack.getItem() instanceof Equipable e ? e : null;
    }

}
