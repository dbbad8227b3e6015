package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.CaveBearEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * L'Ours des cavernes : rendu via le modèle géo commun aux créatures des cavernes.
 */
public class CaveBearRenderer extends GeoEntityRenderer<CaveBearEntity> {

    /**
     * The name picks the geo, texture and animation files sharing that base name under sydaza;
     * all three must exist.
     */
    public CaveBearRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CaveCreatureModel<>("ours_des_cavernes"));
        this.shadowRadius = 0.9F;
    }
}
