/*
 * Renders a statue block entity as a posed player figure on a pedestal, with the owner's name on
 * the front. Each frame it resolves the owner's skin, or a fixed default, and picks the wide or
 * slim model to match. It then resets that model to a fixed pose and draws it scaled and turned to
 * the block's facing. Both models are shared by every statue this renderer draws, which is why the
 * pose is rewritten on every call.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.HeroStatueBlock;
import com.sydaza.sydaza.decor.HeroStatueBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** A player figure on its pedestal, wearing the owner's skin with the
 *  right arm raised, and the owner's name carved into the front. */
public class HeroStatueRenderer implements BlockEntityRenderer<HeroStatueBlockEntity> {

    /**
     * The figure is drawn at 70% of player size.
     */
    private static final float FIGURE_SCALE = 0.7F;
    /**
     * Height of the pedestal top that the feet stand on, in block units.
     */
    private static final double PEDESTAL_TOP = 0.25D;

    private final PlayerModel<LivingEntity> wide;
    private final PlayerModel<LivingEntity> slim;
    private final net.minecraft.client.gui.Font font;

    public HeroStatueRenderer(BlockEntityRendererProvider.Context context) {
        this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.font = context.getFont();
    }

    @Override
    public void render(HeroStatueBlockEntity statue, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = statue.getBlockState();
        if (!(state.getBlock() instanceof HeroStatueBlock)) return;
        Direction facing = state.getValue(HeroStatueBlock.FACING);

        ResolvableProfile owner = statue.getOwner();
        // With no owner, the skin comes from a fixed UUID, so every unowned statue shows the same
        // default skin.
        PlayerSkin skin = owner != null
                ? Minecraft.getInstance().getSkinManager().getInsecureSkin(owner.gameProfile())
                : DefaultPlayerSkin.get(new UUID(0, 0));
        PlayerModel<LivingEntity> model = skin.model() == PlayerSkin.Model.SLIM ? this.slim : this.wide;
        pose(model);

        poseStack.pushPose();
        poseStack.translate(0.5D, PEDESTAL_TOP, 0.5D);
        // Turns the figure to the block's FACING, using the same 180-minus-yaw rule that entity
        // rendering uses.
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot()));
        poseStack.scale(FIGURE_SCALE, FIGURE_SCALE, FIGURE_SCALE);
        // Flips X and Y into model space, where the player model's Y axis points down. The -1.501
        // shift then puts the feet at the pedestal top, as the vanilla living-entity renderer
        // does.
        poseStack.scale(-1F, -1F, 1F);
        poseStack.translate(0D, -1.501D, 0D);
        model.renderToBuffer(poseStack,
                buffers.getBuffer(RenderType.entityTranslucent(skin.texture())),
                packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();

        // A name stored on the profile wins; otherwise the game profile's name is used, and an
        // empty name skips the carving.
        String name = owner == null ? null : owner.name().orElse(owner.gameProfile().getName());
        if (name != null && !name.isEmpty()) carveName(name, facing, poseStack, buffers, packedLight);
    }

    /**
     * Resets each part before setting fixed angles, so the shared model carries nothing over from
     * an earlier draw. A right-arm xRot of -2.75 radians, about -158 degrees, lifts that arm
     * overhead. Copying into the hat, jacket, sleeves and pants keeps the outer skin layer aligned
     * with the parts beneath.
     */
    private static void pose(PlayerModel<LivingEntity> model) {
        model.young = false;
        model.crouching = false;
        model.riding = false;
        model.head.resetPose();
        model.body.resetPose();
        model.rightArm.resetPose();
        model.leftArm.resetPose();
        model.rightLeg.resetPose();
        model.leftLeg.resetPose();
        model.head.xRot = -0.12F;
        model.head.yRot = 0.1F;
        model.rightArm.xRot = -2.75F;
        model.rightArm.zRot = 0.15F;
        model.leftArm.xRot = 0.1F;
        model.leftArm.zRot = -0.45F;
        model.rightLeg.zRot = 0.06F;
        model.leftLeg.zRot = -0.06F;
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
        model.setAllVisible(true);
    }

    private void carveName(String name, Direction facing, PoseStack poseStack,
                           MultiBufferSource buffers, int packedLight) {
        float width = this.font.width(name);
        // The text is never wider than 0.68 blocks and never above 0.0125 per font pixel. A
        // 40-pixel name gets 0.0125 and spans 0.5 blocks; an 80-pixel name gets 0.0085 and spans
        // 0.68.
        float scale = Math.min(0.0125F, 0.68F / Math.max(1F, width));
        poseStack.pushPose();
        poseStack.translate(0.5D + facing.getStepX() * 0.379D, 0.125D,
                0.5D + facing.getStepZ() * 0.379D);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        // The Y scale is negative because font coordinates grow downward; an X of -width/2 centres
        // the name on the anchor.
        poseStack.scale(scale, -scale, scale);
        // Drawn in opaque dark colour without a shadow; polygon offset keeps the text from
        // z-fighting with the block face.
        this.font.drawInBatch(name, -width / 2F, -4F, 0xFF2E2A26, false,
                poseStack.last().pose(), buffers, net.minecraft.client.gui.Font.DisplayMode.POLYGON_OFFSET,
                0, packedLight);
        poseStack.popPose();
    }

    /**
     * The box covers the block and the one above, which is enough for a 0.7-scale figure that
     * starts at height 0.25.
     */
    @Override
    public AABB getRenderBoundingBox(HeroStatueBlockEntity statue) {
        // The figure rises above the block.
        return new AABB(statue.getBlockPos()).expandTowards(0D, 1D, 0D);
    }
}
