package com.sydaza.sydaza.food.client;

import com.sydaza.sydaza.food.FishDisplay;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Swims the kept fish of the aquarium / fish pond through its water: a fish is rendered as its
 * item model at a handful of positions orbiting a point, each with its own speed, height
 * and tail-flick, oriented along its direction of travel.
 */
public class FishDisplayRenderer<T extends BlockEntity & FishDisplay> implements BlockEntityRenderer<T> {
    private final ItemRenderer itemRenderer;

    public FishDisplayRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(T display, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        ItemStack fish = display.displayFish();
        int count = display.displayCount();
        // Nothing is drawn without a fish, a positive count and a level.
        if (fish.isEmpty() || count <= 0 || display.getLevel() == null) return;

        float gt = display.getLevel().getGameTime() + partialTick;
        long origin = display.getBlockPos().asLong();
        float radius = display.swimRadius();
        for (int i = 0; i < count; i++) {
            // Fish are spread 2.1 rad apart, plus an offset of 0..6 from the block position, so
            // neighbouring displays are out of step.
            float phi = i * 2.1f + Math.floorMod(origin, 7L);
            float speed = 0.030f + i * 0.007f;
            float angle = gt * speed + phi;
            float x = 0.5f + Mth.sin(angle) * radius;
            // z runs at double frequency and 0.6 width, giving a figure-eight path.
            float z = 0.5f + Mth.sin(angle * 2f) * radius * 0.6f;
            // Fish are stacked 0.07 apart, centred on swimHeight. For example, 3 fish sit at
            // -0.07, 0 and +0.07 plus a small bob.
            float y = display.swimHeight()
                    + Mth.sin(gt * 0.10f + phi) * 0.03f + (i - (count - 1) * 0.5f) * 0.07f;
            // Travel direction along the orbit, from the derivatives of the x and z positions.
            float dirX = Mth.cos(angle);
            // The derivative of 0.6·sin(2a) is 1.2·cos(2a). Radius is left out since only the
            // direction is used.
            float dirZ = Mth.cos(angle * 2f) * 1.2f;

            pose.pushPose();
            pose.translate(x, y, z);
            pose.mulPose(Axis.YP.rotation((float) Math.atan2(dirZ, -dirX)));
            // A ±10° yaw wiggle gives the tail flick.
            pose.mulPose(Axis.YP.rotationDegrees(Mth.sin(gt * 0.5f + phi) * 10f));
            pose.scale(0.42f, 0.42f, 0.42f);
            itemRenderer.renderStatic(fish, ItemDisplayContext.FIXED, light, overlay, pose,
                    buffers, display.getLevel(), (int) origin + i);
            pose.popPose();
        }
    }
}
