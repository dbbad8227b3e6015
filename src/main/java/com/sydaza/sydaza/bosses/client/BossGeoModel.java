package com.sydaza.sydaza.bosses.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Modele GeckoLib d'un boss + orientation de tete automatique.
 *
 * <p>Conventions d'assets :
 * <ul>
 *   <li>{@code geo/<name>.geo.json} et {@code animations/<name>.animation.json} ;</li>
 *   <li>texture de reference {@code textures/entity/<name>.png} ; un eventuel
 *       masque lumineux {@code textures/entity/<name>_glow.png} est branche par
 *       {@link BossGlowLayer} (silencieux tant qu'il n'existe pas).</li>
 * </ul>
 *
 * <p>Le constructeur 3 args permet de partager un meme jeu d'assets entre
 * plusieurs variantes (la matriarche reutilise <b>ours_des_cavernes</b>).
 */
public class BossGeoModel<T extends LivingEntity & GeoEntity> extends GeoModel<T> {

    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animations;
    @Nullable private Pose<T> pose;

    /** Variante courante : eventuels os a masquer selon l'etat de l'entite. */
    @FunctionalInterface
    public interface Pose<T extends LivingEntity & GeoEntity> {
        void apply(BossGeoModel<T> model, T animatable);
    }

    /**
     * Geometry, texture and animations all share this name.
     */
    public BossGeoModel(String name) {
        this(name, name, name);
    }

    /**
     * Each name only builds a path; a missing file is not reported here.
     */
    public BossGeoModel(String geoName, String textureName, String animationName) {
        this.model = ResourceLocation.fromNamespaceAndPath("sydaza", "geo/" + geoName + ".geo.json");
        this.texture = ResourceLocation.fromNamespaceAndPath("sydaza", "textures/entity/" + textureName + ".png");
        this.animations = ResourceLocation.fromNamespaceAndPath("sydaza", "animations/" + animationName + ".animation.json");
    }

    /** Branche une orientation rejouee chaque frame apres les animations. */
    public BossGeoModel<T> withPose(Pose<T> pose) {
        // Replaces any earlier pose; only one can be set.
        this.pose = pose;
        return this;
    }

    /** Coupe un os du rendu (et de ses enfants) si present dans le modele. */
    public void hide(String boneName, boolean hidden) {
        // Unknown bone names are ignored; a hidden bone stays hidden until set back to false.
        getBone(boneName).ifPresent(bone -> bone.setHidden(hidden));
    }

    @Override public ResourceLocation getModelResource(T animatable) { return model; }
    @Override public ResourceLocation getTextureResource(T animatable) { return texture; }
    @Override public ResourceLocation getAnimationResource(T animatable) { return animations; }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // Order matters: animations first, then the pose, then head aim on top of both.
        super.setCustomAnimations(animatable, instanceId, animationState);
        if (pose != null) {
            pose.apply(this, animatable);
        }

        // Null when the model has no bone named "head"; aiming is then skipped.
        GeoBone head = this.getAnimationProcessor().getBone("head");
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);

        // No aiming while dying, so the death animation is left as is.
        if (head != null && entityData != null && !animatable.isDeadOrDying()) {
            // Pitch is clamped to ±45° and yaw to ±70°, then converted to radians (45° ≈ 0.785).
            float f = Mth.clamp(entityData.headPitch(), -45.0f, 45.0f);
            float g = Mth.clamp(entityData.netHeadYaw(), -70.0f, 70.0f);
            head.setRotX(head.getRotX() + f * ((float) Math.PI / 180.0f));
            head.setRotY(head.getRotY() + g * ((float) Math.PI / 180.0f));
            // La visee s'ajoute a la pose animee de l'os.
            head.resetStateChanges();
        }
    }
}
