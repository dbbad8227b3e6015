/*
 * Draws an iron pickaxe with a forced enchantment glint at (6, 6) after the HUD renders, on every
 * frame where the client-side vein mining toggle is on. It stays hidden while the player has the
 * GUI hidden or no player exists.
 */
package com.sydaza.sydaza.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Renders the small "pickaxe with glint" indicator near the top-left corner while vein mining is
 * enabled. Pure client-side UI: {@link ClientVeinMiningToggleHandler#isEnabledLocally()} is the
 * single source of truth.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class VeinMiningHudHandler {
    private VeinMiningHudHandler() {}

    private static final int MARGIN = 6;
    /**
     * Built once when the class loads and reused every frame instead of making a new stack per
     * render. The glint override makes it shimmer without any enchantment.
     */
    private static final ItemStack ICON = makeIcon();

    private static ItemStack makeIcon() {
        ItemStack stack = new ItemStack(Items.IRON_PICKAXE);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!ClientVeinMiningToggleHandler.isEnabledLocally()) return;
        Minecraft mc = Minecraft.getInstance();
        // hideGui follows the player's hide-HUD option, so the indicator disappears along with the
        // rest of the HUD.
        if (mc.options.hideGui || mc.player == null) return;
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.renderItem(ICON, MARGIN, MARGIN);
    }
}
