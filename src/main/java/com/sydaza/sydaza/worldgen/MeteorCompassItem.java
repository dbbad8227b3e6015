/*
 * Keeps a compass stack's lodestone target pointed at the nearest meteor temple. inventoryTick
 * runs on the server once every REFRESH ticks per stack, asks MeteorTempleFeature for the closest
 * temple when in the Overworld, and writes or clears the LODESTONE_TRACKER component. target reads
 * that component back, and the tooltip uses it to add a lost line when no target is set.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.world.structure.MeteorTempleFeature;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Boussole qui pointe vers le temple météorique le plus proche dans l'Overworld. La cible est
 * rafraîchie côté serveur toutes les REFRESH ticks.
 */
public class MeteorCompassItem extends Item {

    /**
     * Ticks between lookups; adding the slot index spreads stacks held in different slots over
     * different ticks.
     */
    private static final int REFRESH = 60;

    public MeteorCompassItem(Item.Properties properties) {
        super(properties);
    }

    @Nullable
    public static GlobalPos target(ItemStack stack) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return tracker == null ? null : tracker.target().orElse(null);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // With tickCount 58 in slot 2, 60 % 60 == 0, so this stack refreshes while one in slot 3
        // waits.
        if (!(level instanceof ServerLevel server) || (entity.tickCount + slot) % REFRESH != 0) {
            return;
        }
        BlockPos temple = level.dimension() == Level.OVERWORLD
            ? MeteorTempleFeature.nearest(server, entity.blockPosition()) : null;
        GlobalPos wanted = temple == null ? null : GlobalPos.of(level.dimension(), temple);
        GlobalPos current = target(stack);
        // The component is written only when the target changed, so an unchanged compass is left
        // alone on each refresh.
        if (wanted == null ? current != null : !wanted.equals(current)) {
            if (wanted == null) {
                stack.remove(DataComponents.LODESTONE_TRACKER);
            } else {
                // tracked is false, so the target does not depend on a lodestone block existing at
                // that position.
                stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(wanted), false));
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.boussole_meteorique").withStyle(ChatFormatting.GRAY));
        if (target(stack) == null) {
            tooltip.add(Component.translatable("tooltip.sydaza.boussole_meteorique.lost")
                .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
