package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.gear.GrapplingHookEntity;
import com.sydaza.sydaza.gear.GrapplingHookItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the grappling hook: its standalone block-atlas model, turned along its flight, and a
 * rope from the thrower's hand to the hook.
 */
public class GrapplingHookRenderer extends EntityRenderer<GrapplingHookEntity> {

    /**
     * Registered in GearClientSetup so it gets baked, from models/entity/crochet_de_grappin.json.
     * The model sits in the 0..1 block space with its point toward south (+Z).
     */
    public static final ModelResourceLocation HOOK_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("sydaza", "entity/crochet_de_grappin"));

    private static final ResourceLocation BLOCK_ATLAS =
            ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public GrapplingHookRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(GrapplingHookEntity hook, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        // The yaw turns south toward the flight's heading; a positive pitch (climbing) lifts the
        // point.
        poseStack.mulPose(Axis.YP.rotationDegrees(hook.getViewYRot(partialTick)));
        poseStack.mulPose(Axis.XP.rotationDegrees(-hook.getViewXRot(partialTick)));
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(HOOK_MODEL);
        Minecraft.getInstance().getBlockRenderer().getModelRenderer()
                .renderModel(poseStack.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()), null, model,
                        1F, 1F, 1F, packedLight, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();

        Player owner = hook.playerOwner();
        if (owner != null) {
            renderRope(hook, owner, partialTick, poseStack, buffers);
        }
        super.render(hook, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /** A straight dark line from the thrower's hand to the hook, in the hook's render space. */
    private static void renderRope(GrapplingHookEntity hook, Player owner, float partialTick, PoseStack poseStack,
                                   MultiBufferSource buffers) {
        // The main hand comes first, as for the hook entity; otherwise the other arm holds it.
        HumanoidArm arm = owner.getMainHandItem().getItem() instanceof GrapplingHookItem
                ? owner.getMainArm() : owner.getMainArm().getOpposite();
        float side = arm == HumanoidArm.RIGHT ? 1F : -1F;
        float bodyYaw = Mth.lerp(partialTick, owner.yBodyRotO, owner.yBodyRot) * Mth.DEG_TO_RAD;
        // For a body turned by yaw, its right side points toward (-cos, 0, -sin).
        Vec3 hand = owner.getPosition(partialTick).add(
                -Mth.cos(bodyYaw) * 0.35D * side,
                owner.getBbHeight() * 0.6D,
                -Mth.sin(bodyYaw) * 0.35D * side);
        Vec3 rope = hand.subtract(hook.getPosition(partialTick));
        float length = (float) rope.length();
        if (length < 1.0E-4F) {
            return;
        }
        float nx = (float) rope.x / length;
        float ny = (float) rope.y / length;
        float nz = (float) rope.z / length;
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.lines());
        consumer.addVertex(pose, 0F, 0F, 0F).setColor(0x40, 0x30, 0x20, 0xFF).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, (float) rope.x, (float) rope.y, (float) rope.z)
                .setColor(0x40, 0x30, 0x20, 0xFF).setNormal(pose, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(GrapplingHookEntity hook) {
        return BLOCK_ATLAS;
    }
}
