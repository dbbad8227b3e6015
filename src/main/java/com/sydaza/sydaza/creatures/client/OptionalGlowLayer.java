/*
 * Wraps GlowLayer so the glow pass is skipped when its texture is absent from the loaded resources
 * or when the entity is invisible. Whether each texture exists is looked up once and kept in a
 * static map shared by all instances. CreaturesClient clears that map on every resource reload.
 */
package com.sydaza.sydaza.creatures.client;

import com.sydaza.sydaza.client.GlowLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Glow layer that silently skips creatures whose glow texture does not exist. */
public class OptionalGlowLayer<T extends LivingEntity & GeoAnimatable> extends GlowLayer<T> {

    /**
     * The map is keyed by texture and concurrent, so lookups from any layer instance can share and
     * fill it.
     */
    private static final Map<ResourceLocation, Boolean> EXISTS = new ConcurrentHashMap<>();

    private final ResourceLocation texture;

    public OptionalGlowLayer(GeoRenderer<T> renderer, ResourceLocation texture) {
        super(renderer, texture);
        this.texture = texture;
    }

    public static void clearCache() {
        EXISTS.clear();
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // Only the first render for a texture asks the resource manager. Later frames read the
        // cached Boolean until clearCache runs.
        boolean exists = EXISTS.computeIfAbsent(texture, key ->
                Minecraft.getInstance().getResourceManager().getResource(key).isPresent());
        if (!exists || animatable.isInvisible()) return;
        super.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick,
                packedLight, packedOverlay);
    }
}
