package com.sydaza.sydaza.merchant;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MapHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

/**
 * Right-click to turn this item into a map pointing at the nearest deep village (a colony without
 * a founder) that the player does not already carry a map to.
 */
public class DeepMapItem extends Item {

    /** Custom-data key holding the drawn map's target village as {@link net.minecraft.core.BlockPos#asLong()}. */
    public static final String TARGET_KEY = "sydaza_deep_village";

    public DeepMapItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel serverLevel) {
            ColonySavedData data = ColonySavedData.get(serverLevel);
            // Villages the player already carries a deep-village map to, as BlockPos.asLong()
            // values. A carried map keeps its village from being drawn again.
            Set<Long> mapped = mappedVillages(player.getInventory());
            ColonySavedData.Colony target = null;
            boolean anyDeep = false;
            // Compares squared distances, so no square root is needed to find the nearest.
            double best = Double.MAX_VALUE;
            for (ColonySavedData.Colony colony : data.all(serverLevel)) {
                // Only colonies without a founder count as deep villages.
                if (colony.dev.founder != null) continue;
                // Set before the mapped check, so the message can tell "every deep village is
                // already mapped" apart from "there are none".
                anyDeep = true;
                if (mapped.contains(colony.center.asLong())) continue;   // already have a map to it
                double distance = colony.center.distSqr(player.blockPosition());
                if (distance < best) { best = distance; target = colony; }
            }
            if (target == null) {
                player.displayClientMessage(Component.translatable(anyDeep
                        ? "message.sydaza.deep_map.all_mapped"
                        : "message.sydaza.deep_map.none").withStyle(ChatFormatting.GRAY), true);
                // The blank stays unconsumed when no target is found.
                return InteractionResultHolder.fail(stack);
            }
            ItemStack map = draw(serverLevel, target.center);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 1.0F, 0.9F);
            player.displayClientMessage(Component.translatable("message.sydaza.deep_map.drawn")
                    .withStyle(ChatFormatting.GOLD), true);
            // If this was the last blank, the map takes its place in the hand. Otherwise it goes
            // into the inventory, or is dropped at the player when the inventory is full.
            stack.consume(1, player);
            if (stack.isEmpty()) return InteractionResultHolder.consume(map);
            if (!player.getInventory().add(map)) player.drop(map, false);
            return InteractionResultHolder.consume(stack);
        }
        // The client changes nothing; the server picks the target and draws the map.
        return InteractionResultHolder.success(stack);
    }

    /** Builds a red-X map centred on the target village, tagged as a deep-village map. */
    public static ItemStack draw(ServerLevel level, net.minecraft.core.BlockPos village) {
        ItemStack map = MapHelper.make(level, village,
                Component.translatable("map.sydaza.deep_village"), MapDecorationTypes.RED_X);
        // The target is stored in custom data so mappedVillages can read it back and skip this
        // village next time.
        CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, map,
                tag -> tag.putLong(TARGET_KEY, village.asLong()));
        return map;
    }

    /** Villages already represented by a deep-village map in this inventory. */
    private static Set<Long> mappedVillages(Inventory inventory) {
        Set<Long> mapped = new HashSet<>();
        // Scans every slot the inventory reports, so a map anywhere in it counts as carried.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            Long target = target(inventory.getItem(i));
            if (target != null) mapped.add(target);
        }
        return mapped;
    }

    /** The village a stack points at, or null if it is not one of this item's maps. */
    @Nullable
    private static Long target(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // Only stacks carrying TARGET_KEY count, so ordinary maps are never mistaken for
        // deep-village maps.
        if (custom != null && custom.contains(TARGET_KEY)) return custom.copyTag().getLong(TARGET_KEY);
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.carte_des_profondeurs")
                .withStyle(ChatFormatting.GRAY));
    }
}
