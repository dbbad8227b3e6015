/*
 * Curios renderer that draws goggles on an entity's head from a model layer built in code.
 * createLayer defines the mesh, which must be registered under LAYER before first use. render
 * bakes and caches the part on first call, copies the wearer's head rotation onto it and draws it
 * with the goggles texture.
 */
package com.sydaza.sydaza.gear.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Curios renderer for the prospector's goggles: a band around the head with two lenses
 * in front of the eyes, following the wearer's head rotation.
 */
public class GogglesRenderer implements ICurioRenderer {

    /**
     * Key under which createLayer must be registered before rendering; render bakes the part from
     * this same key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sydaza", "lunettes_de_prospecteur"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/lunettes_de_prospecteur.png");

    /**
     * Baked on the first render call and then reused by this renderer instance.
     */
    private ModelPart goggles;

    /**
     * Builds a 9×2×9 band around the head, two 3×3×2 lenses pushed out to z −5.6 in front of the
     * face, and a small bridge between them, on a 64×32 texture.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("goggles", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5f, -5.5f, -4.5f, 9f, 2f, 9f)
                .texOffs(0, 12).addBox(-3.75f, -6.25f, -5.6f, 3f, 3f, 2f)
                .texOffs(12, 12).addBox(0.75f, -6.25f, -5.6f, 3f, 3f, 2f)
                .texOffs(24, 12).addBox(-0.75f, -5.25f, -5.1f, 1.5f, 1f, 1f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                                                                          PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent,
                                                                          MultiBufferSource buffer, int light, float limbSwing,
                                                                          float limbSwingAmount, float partialTicks, float ageInTicks,
                                                                          float netHeadYaw, float headPitch) {
        if (this.goggles == null) {
            this.goggles = Minecraft.getInstance().getEntityModels().bakeLayer(LAYER).getChild("goggles");
        }
        LivingEntity entity = slotContext.entity();
        // Push and pop keep the caller's pose stack balanced around this draw.
        poseStack.pushPose();
        // Copies the wearer's head rotation onto the part so the goggles turn with the head.
        ICurioRenderer.followHeadRotations(entity, goggles);
        // Cutout rendering with back faces kept, so transparent texels are discarded and inner
        // faces stay visible.
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // NO_OVERLAY draws the goggles without the hurt or white flash tint.
        goggles.render(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
