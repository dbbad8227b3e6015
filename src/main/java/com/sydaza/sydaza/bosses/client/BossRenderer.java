package com.sydaza.sydaza.bosses.client;

import com.sydaza.sydaza.bosses.AbstractBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer de base des boss, avec couches lumineuses optionnelles
 * ({@link #glow}) et filet anti-modele-manquant : un geo.json ou
 * animation.json absent du cache fait disparaitre le boss.
 */
public class BossRenderer<T extends AbstractBossEntity> extends GeoEntityRenderer<T> {

    public BossRenderer(EntityRendererProvider.Context ctx, BossGeoModel<T> model,
                        float scale, float shadowRadius) {
        super(ctx, model);
        // Set directly; scale is applied only when it differs from 1.
        this.shadowRadius = shadowRadius;
        if (scale != 1.0f) {
            this.withScale(scale);
        }
    }

    /** Ajoute la couche lumineuse pleine luminosite ({@code textures/entity/<name>_glow.png}). */
    public BossRenderer<T> glow(String name, BossGlowLayer.Brightness<T> brightness) {
        // Each call adds another layer, so glow can be chained more than once.
        addRenderLayer(new BossGlowLayer<>(this, name, brightness));
        return this;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Both cache lookups must succeed; otherwise nothing is drawn, glow layers included, since
        // they run inside super.render.
        if (!GeckoLibCache.getBakedModels().containsKey(getGeoModel().getModelResource(entity))
                || !GeckoLibCache.getBakedAnimations().containsKey(getGeoModel().getAnimationResource(entity))) {
            // Modele ou animations absents du cache : on ne rend rien.
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
