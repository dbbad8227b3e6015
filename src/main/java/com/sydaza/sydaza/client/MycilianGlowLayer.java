package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;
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
 * Masque lumineux : on ré-affiche le modèle avec la texture _glow du rôle (ou du
 * peuple) en {@link RenderType#eyes}, à pleine lumière.
 *
 * Au repos (Mycilien qui se repose, reine pas encore éveillée), l'éclat reste fort et
 * presque constant ; sinon il pulse plus faiblement.
 *
 * Sans masque résolu, la couche n'ajoute rien.
 */
public class MycilianGlowLayer<T extends Mob & GeoEntity> extends GeoRenderLayer<T> {
    public MycilianGlowLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        ResourceLocation glowTexture = PeopleModels.glow(PeopleModels.MYCILIAN,
                animatable instanceof MycilianEntity m ? m.getRole().id : null);
        // Null only when the role has its own baked model but no _glow file.
        if (glowTexture == null) return;

        RenderType glowRenderType = RenderType.eyes(glowTexture);
        boolean resting = (animatable instanceof MycilianEntity m && m.isResting())
                || (animatable instanceof SporeQueenEntity q && !q.isAwakened());
        float time = animatable.tickCount + partialTick;
        // While resting, brightness runs 0.90..1.00 with a period of about 105 ticks. Otherwise it
        // runs 0.44..0.80 with a period of about 52 ticks.
        float brightness = resting ? 0.95f + 0.05f * Mth.sin(time * 0.06f)
                                   : 0.62f + 0.18f * Mth.sin(time * 0.12f);
        // For example, 0.80 gives 204, so the mask is tinted with grey 204,204,204.
        int level = Mth.clamp((int) (brightness * 255), 0, 255);
        int colour = 0xFF000000 | (level << 16) | (level << 8) | level;

        // In the packed light value, sky light is 15 and block light is 0. The grey colour is what
        // carries the pulse.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowRenderType,
                bufferSource.getBuffer(glowRenderType), partialTick, 0xF00000,
                OverlayTexture.NO_OVERLAY, colour);
    }
}
