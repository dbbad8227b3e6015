package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.MycilianEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Rendu des Myciliens : modèle GeckoLib du rôle, masque lumineux, objet tenu,
 * et une taille un peu plus grande selon le rôle.
 */
public class MycilianRenderer extends GeoEntityRenderer<MycilianEntity> {

    public MycilianRenderer(EntityRendererProvider.Context context) {
        super(context, new MycilianGeoModel<>());
        // The shadow does not follow the role scale.
        this.shadowRadius = 0.35f;
        // Les profils sans _glow n'ajoutent tout simplement rien.
        addRenderLayer(new MycilianGlowLayer<>(this));
        addRenderLayer(new ColonistHeldItemLayer<>(this));
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
                                    MycilianEntity animatable, BakedGeoModel model, boolean isReRender,
                                    float partialTick, int packedLight, int packedOverlay) {
        // Échelle par rôle (sans changer la géométrie).
        float scale = switch (animatable.getRole()) {
            case ELDER -> 1.30f;
            case GUARD -> 1.20f;
            case MAGE  -> 1.10f;
            default    -> 1.00f;
        };
        super.scaleModelForRender(widthScale * scale, heightScale * scale, poseStack, animatable,
                model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
