package com.sydaza.sydaza.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Masque lumineux : ré-affiche le modèle avec une texture _glow en {@link RenderType#eyes},
 * à pleine lumière, comme les yeux des endermen. La texture doit exister
 * (voir OptionalGlowLayer pour un masque facultatif).
 */
public class GlowLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

    /** Construit une fois : le chemin du masque ne change pas. */
    private final RenderType glow;

    public GlowLayer(GeoRenderer<T> renderer, ResourceLocation texture) {
        super(renderer);
        this.glow = RenderType.eyes(texture);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        if (animatable.isInvisible()) return;
        // Lumière du ciel 15, blanc opaque : le masque brille tel qu'il est peint.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glow,
                bufferSource.getBuffer(glow), partialTick, 0xF00000, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }
}
