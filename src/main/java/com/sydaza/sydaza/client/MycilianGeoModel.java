package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.GeoModel;

/**
 * Modèle GeckoLib des Myciliens et de la reine. Modèle et texture suivent le
 * rôle du Mycilien, avec repli sur le modèle du peuple ; les animations sont
 * communes.
 *
 * Généricité GeckoLib : l'entité doit être à la fois un Mob et un GeoEntity.
 */
public class MycilianGeoModel<T extends Mob & GeoEntity> extends GeoModel<T> {

    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "animations/mycilien.animation.json");
    private static final ResourceLocation QUEEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "textures/entity/reine_fongique.png");

    @Override
    public ResourceLocation getModelResource(T animatable) {
        // Any entity that is not a Mycilian, such as the queen, passes a null role and gets the
        // people's base model.
        return PeopleModels.model(PeopleModels.MYCILIAN,
                animatable instanceof MycilianEntity m ? m.getRole().id : null);
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        // The role texture is used even when the model fell back to the base one. Any entity that
        // is not a Mycilian gets the queen texture.
        if (animatable instanceof MycilianEntity m) {
            return PeopleModels.texture(PeopleModels.MYCILIAN, m.getRole().id);
        }
        return QUEEN_TEXTURE; // la reine
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        // One animation file for every role and for the queen.
        return ANIMATIONS;
    }
}
