/*
 * Draws the item in the display case's first slot at half size, bobbing and spinning. Both motions
 * are driven by world game time plus the partial tick, so they stay smooth between ticks.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.DisplayCaseBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The showcased item floats and turns inside its case. */
public class DisplayCaseRenderer implements BlockEntityRenderer<DisplayCaseBlockEntity> {
    private final ItemRenderer itemRenderer;

    public DisplayCaseRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(DisplayCaseBlockEntity display, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        ItemStack stack = display.getItem(0);
        // Nothing is drawn for an empty case or before the block entity has a level, since the
        // time comes from the level.
        if (stack.isEmpty() || display.getLevel() == null) return;
        float time = display.getLevel().getGameTime() + partialTick;
        poseStack.pushPose();
        // The item bobs ±0.02 around height 0.56; at 0.05 radians per tick one full bob takes
        // about 126 ticks.
        poseStack.translate(0.5D, 0.56D + Mth.sin(time * 0.05F) * 0.02D, 0.5D);
        // At 1.2 degrees per tick the item makes one full turn every 300 ticks; the modulo keeps
        // the angle within 0 to 360.
        poseStack.mulPose(Axis.YP.rotationDegrees((time * 1.2F) % 360F));
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // The packed block position, narrowed to int, seeds the item model, so a given case always
        // shows the same variant.
        this.itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, packedOverlay,
                poseStack, buffers, display.getLevel(), (int) display.getBlockPos().asLong());
        poseStack.popPose();
    }

}
