// Stand-in for Minecraft 1.21.1's Equipable: plain, only what Sydaza calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // The binding curse is not checked in this stub, unlike Minecraft, which refuses to swap
        // out a worn item that prevents armor changes unless the player is in creative.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        // Creative keeps the held stack; otherwise the hand takes what was worn.
        ItemStack back = player.getAbilities().instabuild ? held : worn.copy();
        player.setItemSlot(slot, held.copy());
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }

    @Nullable
    static Equipable get(ItemStack stack) {
        return stack.getItem() instanceof Equipable e ? e : null;
    }

}
