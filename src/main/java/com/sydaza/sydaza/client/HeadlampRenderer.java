package com.sydaza.sydaza.client;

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
 * Rendu Curios de la lampe frontale : un bandeau autour de la tête et la lampe sur le front,
 * qui suivent la tête du porteur. Le verre de la lampe est dessiné à pleine lumière.
 */
public class HeadlampRenderer implements ICurioRenderer {

    /** Enregistrée par GearClientEvents ; le même nom sert au bake. */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sydaza", "lampe_frontale"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/lampe_frontale.png");

    /** Cuites au premier rendu, puis réutilisées ; followHeadRotations les oriente à chaque image. */
    private ModelPart band;
    private ModelPart lamp;

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // En pixels de modèle : un bandeau 9×2×9 un demi-pixel autour de la tête de 8, et un
        // boîtier 4×3×2 sur le front, devant le bandeau.
        root.addOrReplaceChild("band", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5f, -6.5f, -4.5f, 9f, 2f, 9f), PartPose.ZERO);
        root.addOrReplaceChild("lamp", CubeListBuilder.create()
                .texOffs(0, 12).addBox(-2f, -7f, -6.5f, 4f, 3f, 2f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                                                                          PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent,
                                                                          MultiBufferSource buffer, int light, float limbSwing,
                                                                          float limbSwingAmount, float partialTicks, float ageInTicks,
                                                                          float netHeadYaw, float headPitch) {
        if (this.band == null) {
            ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(LAYER);
            this.band = root.getChild("band");
            this.lamp = root.getChild("lamp");
        }
        LivingEntity entity = slotContext.entity();
        poseStack.pushPose();
        ICurioRenderer.followHeadRotations(entity, band, lamp);
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        band.render(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY);
        // La lampe éclaire : lumière maximale, quel que soit l'endroit.
        lamp.render(poseStack, vertexConsumer, 0xF000F0, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
