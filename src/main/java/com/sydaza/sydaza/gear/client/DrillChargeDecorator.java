package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.gear.DrillPickaxeItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

/**
 * The drill's charge gauge: a thin bar drawn over the item, filled in
 * proportion to the charge (out of 64).
 */
public final class DrillChargeDecorator implements IItemDecorator {
    private static final int TRACK = 0xFF000000;
    private static final int CHARGED = 0xFFFF8A1E;

    @Override
    public boolean render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        int charge = DrillPickaxeItem.charge(stack);
        // Charge maps onto a 13-pixel bar out of 64. For example, 32 gives round(6.5) = 7 pixels.
        int length = Math.round(13f * charge / 64f);
        // below the durability bar when there is one, else in its place
        int left = x + 2;
        int top = y + (stack.isBarVisible() ? 11 : 13);
        graphics.pose().pushPose();
        // The z offset of 200 lifts the gauge above the item model drawn in the same slot.
        graphics.pose().translate(0, 0, 200);
        // A full-width 13×2 black track is drawn first, then the charge is filled over its top
        // pixel row only.
        graphics.fill(RenderType.guiOverlay(), left, top, left + 13, top + 2, TRACK);
        if (length > 0) graphics.fill(RenderType.guiOverlay(), left, top, left + length, top + 1, CHARGED);
        graphics.pose().popPose();
        return false;
    }
}
