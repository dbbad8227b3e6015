package com.sydaza.sydaza.gear.trophy.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.gear.trophy.TrophyGauntletsItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Curios renderer for the trophy gauntlets: a heavy cuff round each forearm, following the
 * wearer's arms. Each pair has its own texture.
 */
public class TrophyGauntletsRenderer implements ICurioRenderer {

    /**
     * Must match the layer registered in TrophyGearClient, or baking it fails.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sydaza", "gantelets_trophees"), "main");
    private static final ResourceLocation COLOSSUS_TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/gantelets_du_colosse.png");
    private static final ResourceLocation ANVIL_TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/gantelets_de_l_enclume.png");

    /** Baked on the first render and reused afterwards. */
    private ModelPart right;
    private ModelPart left;

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Sizes are in model pixels, in each arm's own space (pivot at the shoulder). The 4×4 arm
        // spans x −3..1 on the right and −1..3 on the left; each cuff is 5×5×5 round its lower
        // end, half a pixel proud on every side. Each box's UV footprint is 20×10, so the left
        // cuff starts at v = 10.
        root.addOrReplaceChild("right", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5f, 5.5f, -2.5f, 5f, 5f, 5f),
                PartPose.ZERO);
        root.addOrReplaceChild("left", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-1.5f, 5.5f, -2.5f, 5f, 5f, 5f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                                                                          PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent,
                                                                          MultiBufferSource buffer, int light, float limbSwing,
                                                                          float limbSwingAmount, float partialTicks, float ageInTicks,
                                                                          float netHeadYaw, float headPitch) {
        // Only bodies shaped like a player's have arms to wear the cuffs on.
        if (!(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoid)
                || !(stack.getItem() instanceof TrophyGauntletsItem gauntlets)) {
            return;
        }
        if (this.right == null) {
            ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(LAYER);
            this.right = root.getChild("right");
            this.left = root.getChild("left");
        }
        ResourceLocation texture = gauntlets.faction() == Faction.MYCILIAN ? COLOSSUS_TEXTURE : ANVIL_TEXTURE;
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
        // Each cuff rides its arm's current pose, swing and attack included.
        poseStack.pushPose();
        humanoid.rightArm.translateAndRotate(poseStack);
        right.render(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        poseStack.pushPose();
        humanoid.leftArm.translateAndRotate(poseStack);
        left.render(poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
