package com.sydaza.sydaza.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Skill button drawn in the top-right corner of vanilla's survival inventory screen
 * (class InventoryScreen only). Clicking it requests the skill window from the server.
 * <p>
 * Render and input are drawn and hit-tested directly from screen events.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class InventorySkillButton {
    private static final int SIZE = 18;
    private static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("sydaza", "textures/gui/skill_button.png");
    private static final ResourceLocation ICON_HOVER =
            ResourceLocation.fromNamespaceAndPath("sydaza", "textures/gui/skill_button_hover.png");
    /** Icons are 20px, drawn one pixel outside the 18px hit area on each side. */
    private static final int TEXTURE_SIZE = 20;

    private InventorySkillButton() {
    }

    // Top-right corner of the vanilla inventory panel.
    private static int x(InventoryScreen screen) {
        // The hit area spans panel-relative x 153 to 170 (153 + 18 − 1), so the offset and SIZE
        // must change together.
        return screen.getGuiLeft() + 153;
    }

    private static int y(InventoryScreen screen) {
        return screen.getGuiTop() + 7;
    }

    private static boolean over(InventoryScreen screen, double mx, double my) {
        // Half-open ranges on double mouse coordinates: x + 17.9 is inside, and x + 18 is outside.
        return mx >= x(screen) && mx < x(screen) + SIZE && my >= y(screen) && my < y(screen) + SIZE;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;
        GuiGraphics g = event.getGuiGraphics();
        boolean hover = over(screen, event.getMouseX(), event.getMouseY());
        int bx = x(screen);
        int by = y(screen);
        // Drawn at one pixel up and left with the full 20×20 texture, so the unscaled icon
        // overhangs the 18px hit area evenly.
        g.blit(hover ? ICON_HOVER : ICON, bx - 1, by - 1, 0.0f, 0.0f, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
        if (hover) {
            // Runs in the Post render event, so the tooltip is drawn over the finished inventory
            // screen.
            g.renderTooltip(Minecraft.getInstance().font, Component.translatable("skill.sydaza.inventory_button"),
                    event.getMouseX(), event.getMouseY());
        }
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Button 0 is the left mouse button; any other button passes through untouched.
        if (event.getButton() != 0 || !(event.getScreen() instanceof InventoryScreen screen)) return;
        if (!over(screen, event.getMouseX(), event.getMouseY())) return;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        ClientPayloadHandler.requestSkills();
        // Cancelling the Pre event keeps the click from reaching the inventory, so a slot or
        // widget under the button does not also react.
        event.setCanceled(true);
    }
}
