/*
 * Draws Igneen entities through the shared Igneen GeckoLib model, with the glow and held-item
 * layers added in the constructor, and scales each one by a factor read from its role on every
 * render call.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.IgneenEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Client-side renderer for Igneen entities, scaled by each role's render scale.
 */
public class IgneenRenderer extends GeoEntityRenderer<IgneenEntity> {

    public IgneenRenderer(EntityRendererProvider.Context context) {
        super(context, new IgneenGeoModel<>());
        this.shadowRadius = 0.6f;
        addRenderLayer(new IgneenGlowLayer<>(this));
        addRenderLayer(new ColonistHeldItemLayer<>(this));
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
                                    IgneenEntity animatable, BakedGeoModel model, boolean isReRender,
                                    float partialTick, int packedLight, int packedOverlay) {
        // Applies one factor to both axes. For example, a role scale of 1.1 turns width and height
        // scales of 1.0 into 1.1 before GeckoLib applies them.
        float s = animatable.getRole().renderScale;
        super.scaleModelForRender(widthScale * s, heightScale * s, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }
}
