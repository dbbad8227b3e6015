package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.gear.PeopleShieldItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the faction shields with the vanilla shield model and each faction's own texture (a
 * 64×64 sheet laid out like the vanilla shield's). The item models use "builtin/entity", so the
 * vanilla shield transforms and the blocking override apply.
 */
public class PeopleShieldRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation MYCILIAN_TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/bouclier_mycilien.png");
    private static final ResourceLocation IGNEEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("sydaza",
            "textures/entity/bouclier_igneen.png");

    /** Baked on the first render, once the model layers are loaded, and reused afterwards. */
    private ShieldModel model;

    public PeopleShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (!(stack.getItem() instanceof PeopleShieldItem shield)) {
            return;
        }
        if (this.model == null) {
            this.model = new ShieldModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHIELD));
        }
        // Any faction other than MYCILIAN uses the Igneen texture, as for the repair items.
        ResourceLocation texture = shield.faction() == Faction.MYCILIAN ? MYCILIAN_TEXTURE : IGNEEN_TEXTURE;
        poseStack.pushPose();
        // The shield model is built upside down and facing away; this flip is the one the vanilla
        // shield's item transforms expect.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        VertexConsumer consumer = ItemRenderer.getFoilBufferDirect(buffer, model.renderType(texture), true,
                stack.hasFoil());
        model.renderToBuffer(poseStack, consumer, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
