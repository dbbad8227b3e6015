package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.GeoModel;

/**
 * Single GeckoLib model for every Igneen entity ({@link IgneenEntity} and all
 * {@link MycilianEntity} roles). Geo and texture derive from the role id via
 * {@link PeopleModels}; everything shares the same animation file.
 */
public class IgneenGeoModel<T extends Mob & GeoEntity> extends GeoModel<T> {
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("sydaza", "animations/igneen.animation.json");
    private static final ResourceLocation FORGE_LORD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("sydaza", "textures/entity/igneen_seigneur_de_forge.png");

    /** Role id of an Igneen or colonist entity; null for any other animatable. */
    static @Nullable String roleOf(Object animatable) {
        // Yields null for any animatable that is neither an Igneen nor a colonist. The texture
        // lookup replaces that null, but the model lookup passes it on unchanged.
        return animatable instanceof IgneenEntity igneen ? igneen.getRole().id
                : animatable instanceof MycilianEntity colonist ? colonist.getRole().id : null;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return PeopleModels.model("igneen", roleOf(animatable));
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        // Role-less entities fall back to the forge lord texture.
        String role = roleOf(animatable);
        // The forge lord texture is used only when the role is null.
        return role != null ? PeopleModels.texture("igneen", role) : FORGE_LORD_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        // Every role and entity type shares this one file, whatever the animatable.
        return ANIMATIONS;
    }
}
