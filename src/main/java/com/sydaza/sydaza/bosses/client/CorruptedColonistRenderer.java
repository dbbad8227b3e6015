package com.sydaza.sydaza.bosses.client;

import com.sydaza.sydaza.bosses.CorruptedColonistEntity;
import com.sydaza.sydaza.client.ColonistHeldItemLayer;
import com.sydaza.sydaza.client.PeopleModels;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ColonistRole;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

/** Renders the corrupted colonist with its faction's {@link ColonistRole#GUARD} model from the
 *  shared {@code PeopleModels} library, tinted per faction, with a flickering glow layer and the
 *  held item. */
public class CorruptedColonistRenderer extends GeoEntityRenderer<CorruptedColonistEntity> {
    /**
     * Layers run in the order they are added, so the glow mask is drawn before the held item. The
     * shadow radius is 0.5 blocks.
     */
    public CorruptedColonistRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model());
        shadowRadius = 0.5F;
        addRenderLayer(new Glow(this));
        addRenderLayer(new ColonistHeldItemLayer<>(this));
    }

    /** Per-faction tint over the colonist skin. */
    @Override
    public Color getRenderColor(CorruptedColonistEntity animatable, float partialTick, int packedLight) {
        // Any faction other than MYCILIAN gets the second, pinker tint.
        return animatable.getFaction() == Faction.MYCILIAN
                ? Color.ofRGB(0.72F, 0.62F, 0.86F)
                : Color.ofRGB(0.86F, 0.62F, 0.72F);
    }

    /** Scales the model up per faction. */
    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
            CorruptedColonistEntity animatable, BakedGeoModel model, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay) {
        // The trim multiplies the scale passed in. A base of 1.0 becomes 1.2 for MYCILIAN and 1.1
        // for every other faction.
        float trim = animatable.getFaction() == Faction.MYCILIAN ? 1.2F : 1.1F;
        super.scaleModelForRender(widthScale * trim, heightScale * trim, poseStack, animatable,
                model, isReRender, partialTick, packedLight, packedOverlay);
    }

    /** Role whose look is taken from the shared {@code PeopleModels} library. */
    private static final String GUARD = ColonistRole.GUARD.id;

    /**
     * Model and texture come from PeopleModels, keyed by faction id and the guard role. Only the
     * animation file is chosen here.
     */
    private static final class Model extends GeoModel<CorruptedColonistEntity> {
        private static ResourceLocation rl(String name) {
            return ResourceLocation.fromNamespaceAndPath("sydaza", name);
        }
        private static final ResourceLocation MYCILIAN_ANIMATIONS = rl("animations/mycilien.animation.json");
        private static final ResourceLocation IGNEEN_ANIMATIONS = rl("animations/igneen.animation.json");

        @Override
        public ResourceLocation getModelResource(CorruptedColonistEntity animatable) {
            return PeopleModels.model(animatable.getFaction().id, GUARD);
        }

        @Override
        public ResourceLocation getTextureResource(CorruptedColonistEntity animatable) {
            return PeopleModels.texture(animatable.getFaction().id, GUARD);
        }

        @Override
        public ResourceLocation getAnimationResource(CorruptedColonistEntity animatable) {
            // each faction's rig has its own animation file
        return animatable.getFaction() == Faction.MYCILIAN ? MYCILIAN_ANIMATIONS : IGNEEN_ANIMATIONS;
        }
    }

    /** Draws the faction's glow mask, if it has one, at full brightness with a flicker. */
    private static final class Glow extends GeoRenderLayer<CorruptedColonistEntity> {
        Glow(GeoEntityRenderer<CorruptedColonistEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, CorruptedColonistEntity animatable,
                BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource,
                VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            ResourceLocation mask = PeopleModels.glow(animatable.getFaction().id, GUARD);
            // A faction without a glow mask gets no glow pass at all.
            if (mask == null) return;
            RenderType glow = RenderType.eyes(mask);
            // product of two sines over the tick clock, phase-shifted by entity id so neighbours
            // don't flicker in step
            float t = animatable.tickCount + partialTick + animatable.getId() * 3;
            // The sine product stays in -1..1, so pulse stays in 0.25..0.85 and c in 63..216.
            float pulse = 0.55f + 0.3f * Mth.sin(t * 0.31f) * Mth.sin(t * 0.07f);
            int c = Mth.clamp((int) (pulse * 255f), 0, 255);
            // opaque ARGB: red and blue at full channel, green at three quarters
            int glowArgb = (0xFF << 24) | (c << 16) | ((c * 3 / 4) << 8) | c;
            // The fixed packed light replaces the entity's own packedLight, so the mask ignores
            // the light level where the worm stands.
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glow,
                    bufferSource.getBuffer(glow), partialTick, 15728640,
                    OverlayTexture.NO_OVERLAY, glowArgb);
        }
    }
}
