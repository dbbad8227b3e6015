package com.sydaza.sydaza.creatures.client;

import com.sydaza.sydaza.client.CaveCreatureModel;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Rendu GeckoLib commun aux créatures (et aux marchands) : {@code geo/<nom>.geo.json},
 * {@code textures/entity/<nom>.png}, {@code animations/<nom>.animation.json}, plus le masque
 * lumineux facultatif {@code <nom>_glow.png}. L'os {@code head} suit le regard tant que le
 * prédicat l'accepte (pas pour un escargot rentré, une chauve-souris pendue, un mimique
 * déguisé, un marchand assoupi...). Sans géométrie ou animations chargées, rien n'est dessiné.
 */
public class CreatureRenderer<T extends LivingEntity & GeoEntity> extends GeoEntityRenderer<T> {

    public CreatureRenderer(EntityRendererProvider.Context ctx, String name, float shadowRadius, Predicate<T> looksAround) {
        super(ctx, new Model<>(name, looksAround));
        this.shadowRadius = shadowRadius;
        addRenderLayer(new OptionalGlowLayer<>(this,
                ResourceLocation.fromNamespaceAndPath("sydaza", "textures/entity/" + name + "_glow.png")));
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Un fichier manquant ferait échouer GeckoLib : la créature reste alors invisible.
        if (!GeckoLibCache.getBakedModels().containsKey(getGeoModel().getModelResource(entity))
                || !GeckoLibCache.getBakedAnimations().containsKey(getGeoModel().getAnimationResource(entity))) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Le modèle des cavernes, avec la tête qui suit le regard quand le prédicat le permet. */
    private static final class Model<T extends LivingEntity & GeoEntity> extends CaveCreatureModel<T> {
        private final Predicate<T> looksAround;

        Model(String name, Predicate<T> looksAround) {
            super(name);
            this.looksAround = looksAround;
        }

        @Override
        public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
            super.setCustomAnimations(animatable, instanceId, animationState);
            if (!animatable.isAlive() || !looksAround.test(animatable)) {
                return;
            }
            GeoBone head = getAnimationProcessor().getBone("head");
            EntityModelData data = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
            if (head != null && data != null) {
                head.setRotX(data.headPitch() * 0.017453292F);
                head.setRotY(data.netHeadYaw() * 0.017453292F);
            }
        }
    }
}
