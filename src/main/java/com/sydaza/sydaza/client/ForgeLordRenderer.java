package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.ForgeLordEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The Forge Lord: the Igneen model scaled up, with the glow and held-item layers.
 */
public class ForgeLordRenderer extends GeoEntityRenderer<ForgeLordEntity> {
    public ForgeLordRenderer(EntityRendererProvider.Context context) {
        // Reuses the Igneen model. The 1.95 scale and 1.4 shadow radius make it a larger Igneen.
        super(context, new IgneenGeoModel<>());
        this.shadowRadius = 1.4F;
        this.withScale(1.95F);
        this.addRenderLayer(new IgneenGlowLayer<>(this));
        this.addRenderLayer(new ColonistHeldItemLayer<>(this));
    }
}
