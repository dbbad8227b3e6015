package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.SporeQueenEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Geo renderer for the Reine Fongique: the Mycilian model, scaled up, with its glow layer. */
public class SporeQueenRenderer extends GeoEntityRenderer<SporeQueenEntity> {

    public SporeQueenRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MycilianGeoModel<>());
        // Shadow and the 2.2 scale enlarge the shared Mycilian model; the same glow layer is added
        // on top.
        this.shadowRadius = 1.3F;
        this.withScale(2.2F);
        this.addRenderLayer(new MycilianGlowLayer<>(this));
    }
}
