package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.gear.PeopleCapeItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Curios renderer for the faction capes: a cloth hung from the shoulders, following the body
 * (crouching included) and lifting behind the wearer as they walk.
 */
public class CapeRenderer implements ICurioRenderer {

    /**
     * Must match the layer registered in GearClientSetup, or baking it fails.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sydaza", "cape"), "main");
    private static final ResourceLocation MYCILIAN_TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/cape_mycilienne.png");
    private static final ResourceLocation IGNEEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/cape_igneenne.png");

    /** Baked on the first render and reused; its tilt is rewritten every frame. */
    private ModelPart cape;

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Sizes are in model pixels. The pivot sits on the shoulders, just behind the 4-pixel-deep
        // body (whose back is at z 2), so the cloth swings from its top edge. 10×16×1, like a
        // vanilla cape, on a 64×32 sheet.
        root.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5f, 0f, 0f, 10f, 16f, 1f),
                PartPose.offset(0f, 0f, 2.1f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                                                                          PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent,
                                                                          MultiBufferSource buffer, int light, float limbSwing,
                                                                          float limbSwingAmount, float partialTicks, float ageInTicks,
                                                                          float netHeadYaw, float headPitch) {
        // Only bodies shaped like a player's have shoulders to hang the cape from.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoid)
                || !(stack.getItem() instanceof PeopleCapeItem item)) {
            return;
        }
        if (this.cape == null) {
            this.cape = Minecraft.getInstance().getEntityModels().bakeLayer(LAYER).getChild("cape");
        }
        // 6° at rest, up to 46° at a run; the bottom edge lifts backward.
        cape.xRot = (6f + 40f * Mth.clamp(limbSwingAmount, 0f, 1f)) * Mth.DEG_TO_RAD;
        ResourceLocation texture = item.faction() == Faction.MYCILIAN ? MYCILIAN_TEXTURE : IGNEEN_TEXTURE;
        poseStack.pushPose();
        // The body's own pose carries the cape through crouching and turning.
        humanoid.body.translateAndRotate(poseStack);
        cape.render(poseStack, buffer.getBuffer(RenderType.entitySolid(texture)), light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
