package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Braises des Ignéens : le pendant de {@link MycilianGlowLayer} avec la texture _glow du rôle
 * (ou du peuple). Au repos (colon qui dort, Seigneur de forge endormi), la braise couve,
 * faible et lente ; sinon elle vacille, vive.
 *
 * Sans masque résolu, la couche n'ajoute rien.
 */
public class IgneenGlowLayer<T extends Mob & GeoEntity> extends GeoRenderLayer<T> {
    public IgneenGlowLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        ResourceLocation glowTexture = PeopleModels.glow(PeopleModels.IGNEEN, IgneenGeoModel.roleOf(animatable));
        if (glowTexture == null || animatable.isInvisible()) return;

        RenderType glowRenderType = RenderType.eyes(glowTexture);
        boolean resting = (animatable instanceof MycilianEntity m && m.isResting())
                || (animatable instanceof ForgeLordEntity lord && !lord.isAwakened());
        float time = animatable.tickCount + partialTick + animatable.getId() * 7;
        // Au repos 0.35..0.55 sur environ 150 ticks ; sinon 0.70..1.00, deux ondes mêlées
        // pour un vacillement de flamme.
        float brightness = resting ? 0.45f + 0.10f * Mth.sin(time * 0.04f)
                                   : 0.85f + 0.10f * Mth.sin(time * 0.31f) + 0.05f * Mth.sin(time * 0.97f);
        int level = Mth.clamp((int) (brightness * 255), 0, 255);
        int colour = 0xFF000000 | (level << 16) | (level << 8) | level;

        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowRenderType,
                bufferSource.getBuffer(glowRenderType), partialTick, 0xF00000,
                OverlayTexture.NO_OVERLAY, colour);
    }
}
