/*
 * Draws a hanging lamp's body model swinging about the top centre of its block. The model is a
 * standalone one, looked up by the block's body-model location. The swing phase comes from the
 * block position, and nothing is drawn for states that are not hanging.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.HangingLampBlock;
import com.sydaza.sydaza.decor.HangingLampBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Hanging lamps sway gently around their top attachment point. */
public class HangingLampRenderer implements BlockEntityRenderer<HangingLampBlockEntity> {

    public HangingLampRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(HangingLampBlockEntity lamp, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = lamp.getBlockState();
        // Skips blocks that are not HangingLampBlock, block entities without a level, and states
        // whose HANGING property is false.
        if (!(state.getBlock() instanceof HangingLampBlock block)
                || lamp.getLevel() == null
                || !state.getValue(HangingLampBlock.HANGING)) return;
        // This location must match one registered in DecorClientEvents.onRegisterModels.
        BakedModel body = Minecraft.getInstance().getModelManager()
                .getModel(ModelResourceLocation.standalone(block.bodyModel()));
        // The phase works out to between 0 and 6.27, about one sine cycle; for example, a seed of
        // 10 gives 310 mod 628 = 310, so the phase is 3.10.
        long seed = lamp.getBlockPos().asLong();
        // Per-position phase so neighbouring lamps don't swing in sync.
        float phase = Math.floorMod(seed * 31L, 628L) / 100.0F;
        float time = lamp.getLevel().getGameTime() + partialTick;
        // The two axes swing at different rates, 0.045 and 0.031 radians per tick, with amplitudes
        // of 4 and 3 degrees, so the lamp traces a wandering path rather than a single arc.
        float swingX = Mth.sin(time * 0.045F + phase) * 4.0F;
        float swingZ = Mth.cos(time * 0.031F + phase * 1.7F) * 3.0F;
        poseStack.pushPose();
        // Moving to the top centre, rotating, then moving back makes both rotations pivot about
        // the attachment point instead of the block corner.
        poseStack.translate(0.5D, 1.0D, 0.5D);
        poseStack.mulPose(Axis.XP.rotationDegrees(swingX));
        poseStack.mulPose(Axis.ZP.rotationDegrees(swingZ));
        poseStack.translate(-0.5D, -1.0D, -0.5D);
        // Drawn into the cutout block sheet buffer with no tint and empty model data.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer()
                .renderModel(poseStack.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                        state, body, 1F, 1F, 1F, packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();
    }
}
