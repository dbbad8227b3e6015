/*
 * Draws the cave guardian with the shared cave-creature geo model under the name
 * "gardien_de_caverne", a shadow radius of 1.0, and an extra GlowLayer that paints a second
 * texture over the base one.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.CaveGuardianEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Le Gardien de caverne : modèle géo commun, plus une GlowLayer pour sa texture lumineuse.
 */
public class CaveGuardianRenderer extends GeoEntityRenderer<CaveGuardianEntity> {

    public CaveGuardianRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CaveCreatureModel<>("gardien_de_caverne"));
        this.shadowRadius = 1.0F;
        // The glow texture path is built here rather than by the shared model, so this file must
        // exist beside the base texture.
        this.addRenderLayer(new GlowLayer<>(this, ResourceLocation.fromNamespaceAndPath(
                "sydaza", "textures/entity/gardien_de_caverne_glow.png")));
    }
}
