package com.sydaza.sydaza.bosses.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Couche lumineuse plein-eclairage d'un boss.
 *
 * <p>Re-rend le modele avec une texture masque placee a cote de la texture de
 * reference (<b>{@code textures/entity/<nom>_glow.png}</b>), en
 * {@code RenderType.eyes} : chaque pixel emet a la pleine luminosite, comme les
 * yeux des endermens.
 *
 * <p>Le masque repart du <b>meme depliage</b> que la texture de reference ; il
 * doit etre peint dans l'outil de modelisation. Sans masque, la couche ne rend rien.
 */
public class BossGlowLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

    private final ResourceLocation texture;
    private final RenderType glow;
    private final Brightness<T> brightness;
    /**
     * Null means not yet checked; once set it is never reset for this layer.
     */
    private Boolean present; // resolu au premier rendu

    public BossGlowLayer(GeoRenderer<T> renderer, String name, Brightness<T> brightness) {
        super(renderer);
        this.texture = ResourceLocation.fromNamespaceAndPath(
                "sydaza", "textures/entity/" + name + "_glow.png");
        // Built once, since the mask path never changes.
        this.glow = RenderType.eyes(texture);
        this.brightness = brightness;
    }

    /** Eclat module sur un battement lent, individualise par entite. */
    public static <T extends LivingEntity> Brightness<T> pulse(float min, float speed) {
        // Ranges from min to 1; e.g. min 0.55 gives 0.55..1.0. getId() * 5 keeps bosses out of
        // step.
        return (boss, partialTick) -> {
            float phase = boss.tickCount + partialTick + boss.getId() * 5;
            return min + (1f - min) * (0.5f + 0.5f * Mth.sin(phase * speed));
        };
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        if (present == null) {
            // Verifie une seule fois que le masque existe.
            present = Minecraft.getInstance().getResourceManager().getResource(texture).isPresent();
        }
        // A missing mask makes the layer draw nothing for good; invisible bosses skip the glow
        // too.
        if (!present || animatable.isInvisible()) return;

        // Clamped because a brightness function may return values outside 0..1; e.g. 0.6 -> 153.
        int level = Mth.clamp((int) (brightness.get(animatable, partialTick) * 255f), 0, 255);
        // Opaque grey with equal channels, so brightness scales the mask without tinting it.
        int color = 0xFF000000 | (level << 16) | (level << 8) | level;
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glow,
                bufferSource.getBuffer(glow),
                partialTick, 15728640, OverlayTexture.NO_OVERLAY, color);
    }

    /** Luminosite du masque pour un boss donne (0..1), evaluee a chaque frame. */
    @FunctionalInterface
    public interface Brightness<T> {
        float get(T boss, float partialTick);
    }
}
