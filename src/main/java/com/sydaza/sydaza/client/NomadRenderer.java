/*
 * Renders NomadEntity with one of two GeckoLib looks picked by kind(): 2 gives the merchant, any
 * other value gives the hunter. Each Look is a full GeckoLib renderer built from a Model, a glow
 * layer and a HeldItem layer. render delegates to the chosen Look only when ready() finds its
 * geometry and animations in GeckoLibCache. Otherwise it falls back to the vanilla wandering
 * trader model, with crossed-arms item rendering and the HUNTER or MERCHANT texture.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.creatures.client.OptionalGlowLayer;
import com.sydaza.sydaza.entity.NomadEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Nomade. Un renderer à deux visages choisi par {@link NomadEntity#kind}:
 * le chasseur et le marchand rare, chacun avec son modèle GeckoLib.
 *
 * Tant que la géométrie ou les animations GeckoLib ne sont pas chargées, on rend le
 * modèle vanilla du marchand ambulant plutôt que rien.
 */
public class NomadRenderer extends MobRenderer<NomadEntity, VillagerModel<NomadEntity>> {

    /**
     * Used only by the vanilla fallback, through getTextureLocation.
     */
    private static final ResourceLocation HUNTER = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "textures/entity/nomad_hunter.png");
    private static final ResourceLocation MERCHANT = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "textures/entity/nomad_merchant.png");
    /**
     * Both looks share this one animation file.
     */
    private static final String ANIMATIONS = "nomade"; // animations/nomade.animation.json

    private final Look hunter;
    private final Look merchant;

    public NomadRenderer(EntityRendererProvider.Context context) {
        // 0.5f is the shadow radius of the fallback model.
        super(context, new VillagerModel<>(context.bakeLayer(ModelLayers.WANDERING_TRADER)), 0.5f);
        // Objet tenu bras croisés, comme le marchand ambulant.
        addLayer(new CrossedArmsItemLayer<>(this, context.getItemInHandRenderer()));
        // The name builds every path, for example geo/nomade_chasseur.geo.json,
        // textures/entity/nomade_chasseur.png and its _glow texture.
        hunter = new Look(context, "nomade_chasseur");
        merchant = new Look(context, "nomade_marchand_rare");
    }

    @Override
    public ResourceLocation getTextureLocation(NomadEntity entity) {
        // Any kind other than 2 falls back to the hunter texture, matching the look chosen in
        // render.
        return entity.kind() == 2 ? MERCHANT : HUNTER;
    }

    @Override
    public void render(NomadEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        Look look = entity.kind() == 2 ? merchant : hunter;
        // Readiness is checked every frame, so once the GeckoLib files load, the entity switches
        // from the vanilla model without a new renderer.
        if (look.ready()) look.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        else super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Un look GeckoLib complet : modèle, masque lumineux, animations, objet en main. */
    private static final class Look extends GeoEntityRenderer<NomadEntity> {
        private final ResourceLocation geo;
        private final ResourceLocation animations;

        Look(EntityRendererProvider.Context context, String name) {
            super(context, new Model(name));
            // Built the same way as in Model; if the two drift apart, ready() would check files
            // other than the ones the model serves.
            this.geo = ResourceLocation.fromNamespaceAndPath("sydaza", "geo/" + name + ".geo.json");
            this.animations = ResourceLocation.fromNamespaceAndPath("sydaza", "animations/" + ANIMATIONS + ".animation.json");
            this.shadowRadius = 0.5f;
            addRenderLayer(new OptionalGlowLayer<>(this,
                    ResourceLocation.fromNamespaceAndPath("sydaza", "textures/entity/" + name + "_glow.png")));
            addRenderLayer(new HeldItem(this));
        }

        /**
         * Only geometry and animations are required; the texture and glow are not checked.
         */
        boolean ready() {
            return GeckoLibCache.getBakedModels().containsKey(geo)
                    && GeckoLibCache.getBakedAnimations().containsKey(animations);
        }
    }

    /**
     * Returns the same fixed paths for every entity, whatever its state.
     */
    private static final class Model extends GeoModel<NomadEntity> {
        private final ResourceLocation geo;
        private final ResourceLocation texture;
        private final ResourceLocation animations;

        Model(String name) {
            this.geo = ResourceLocation.fromNamespaceAndPath("sydaza", "geo/" + name + ".geo.json");
            this.texture = ResourceLocation.fromNamespaceAndPath("sydaza", "textures/entity/" + name + ".png");
            this.animations = ResourceLocation.fromNamespaceAndPath("sydaza", "animations/" + ANIMATIONS + ".animation.json");
        }

        @Override
        public ResourceLocation getModelResource(NomadEntity animatable) { return geo; }
        @Override
        public ResourceLocation getTextureResource(NomadEntity animatable) { return texture; }
        @Override
        public ResourceLocation getAnimationResource(NomadEntity animatable) { return animations; }

        // La tête suit le regard tant que le nomade est vivant et ne se repose pas.
        @Override
        public void setCustomAnimations(NomadEntity animatable, long instanceId, AnimationState<NomadEntity> animationState) {
            super.setCustomAnimations(animatable, instanceId, animationState);
            // When the nomad is dead or rest() is nonzero, the head keeps the pose from the
            // animation.
            if (!animatable.isAlive() || animatable.rest() != 0) return;
            GeoBone head = getAnimationProcessor().getBone("head");
            EntityModelData data = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
            // A model without a head bone, or a frame without entity data, leaves the head
            // untouched.
            if (head != null && data != null) {
                // 0.017453292 is π/180, converting degrees to radians; for example, 90° becomes
                // about 1.5708.
                head.setRotX(data.headPitch() * 0.017453292f);
                head.setRotY(data.netHeadYaw() * 0.017453292f);
            }
        }
    }

    /** L'objet en main principale, porté par l'os right_hand. */
    private static final class HeldItem extends BlockAndItemGeoLayer<NomadEntity> {
        HeldItem(GeoRenderer<NomadEntity> renderer) {
            super(renderer);
        }

        @Override
        protected @Nullable ItemStack getStackForBone(GeoBone bone, NomadEntity animatable) {
            // Every bone except right_hand returns null, so nothing is attached to it.
            if (!"right_hand".equals(bone.getName())) return null;
            ItemStack stack = animatable.getMainHandItem();
            // An empty main hand maps to null, so no item is drawn.
            return stack.isEmpty() ? null : stack;
        }

        @Override
        protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, NomadEntity animatable) {
            // The item always uses the third-person right-hand transform, whatever the bone or
            // stack.
            return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        }
    }
}
