package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.MycilianEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for role-variant Igneen colonists ({@link MycilianEntity}). Carries the same glow
 * overlay and held-item layer as the Igneen renderer, with a per-role scale.
 */
public class IgneenColonistRenderer extends GeoEntityRenderer<MycilianEntity> {

    public IgneenColonistRenderer(EntityRendererProvider.Context context) {
        super(context, new IgneenGeoModel<>());
        // Shadow radius is 0.5 here and 0.6 in the Igneen renderer.
        this.shadowRadius = 0.5f;
        addRenderLayer(new IgneenGlowLayer<>(this));
        addRenderLayer(new ColonistHeldItemLayer<>(this));
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
                                    MycilianEntity animatable, BakedGeoModel model, boolean isReRender,
                                    float partialTick, int packedLight, int packedOverlay) {
        // The role factor multiplies both axes before GeckoLib applies them, so proportions hold.
        // For example, an elder at width 1.0 draws at 1.06. Any role not listed, including new
        // ones, falls to 0.97.
        float scale = switch (animatable.getRole()) {
            case ELDER -> 1.06f;            // slightly taller
            case GUARD -> 1.0f;
            case MAGE -> 1.0f;
            default -> 0.97f;               // every other role: slightly smaller
        };
        super.scaleModelForRender(widthScale * scale, heightScale * scale, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }
}
