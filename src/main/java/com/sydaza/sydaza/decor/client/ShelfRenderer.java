/*
 * Draws a shelf's stored items as small fixed-display items, three per row, placing each one by
 * its slot index relative to the block's FACING. Empty slots are skipped.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.ShelfBlock;
import com.sydaza.sydaza.decor.ShelfBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Three items per row, standing on the shelf's rungs. */
public class ShelfRenderer implements BlockEntityRenderer<ShelfBlockEntity> {
    /**
     * One floor height per row, index 0 being the lower rung; a slot's row is its index divided by
     * 3.
     */
    private static final double[] ROW_FLOOR = {0.0625D, 0.5D}; // rung bottoms
    private static final float SCALE = 0.30F;

    private final ItemRenderer itemRenderer;

    public ShelfRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(ShelfBlockEntity shelf, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = shelf.getBlockState();
        if (!(state.getBlock() instanceof ShelfBlock)) return;
        Direction facing = state.getValue(ShelfBlock.FACING);
        // Items are spread along this counter-clockwise axis and pushed back along facing.
        Direction right = facing.getCounterClockWise();

        for (int slot = 0; slot < shelf.size(); slot++) {
            ItemStack stack = shelf.getItem(slot);
            if (stack.isEmpty()) continue;
            int row = slot / 3;
            int column = slot % 3;
            // Columns 0, 1 and 2 give offsets of -0.29, 0 and +0.29; for example, slot 4 is row 1,
            // column 1, centred at height 0.5 + 0.16 = 0.66.
            double across = (column - 1) * 0.29D;
            double depth = -0.14D; // toward the back frame
            poseStack.pushPose();
            poseStack.translate(0.5D + right.getStepX() * across + facing.getStepX() * depth,
                    ROW_FLOOR[row] + 0.15F + 0.01D,
                    0.5D + right.getStepZ() * across + facing.getStepZ() * depth);
            poseStack.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot()));
            poseStack.scale(SCALE, SCALE, SCALE);
            this.itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, packedOverlay,
                    poseStack, buffers, shelf.getLevel(), (int) shelf.getBlockPos().asLong() + slot);
            poseStack.popPose();
        }
    }

}
