package com.sydaza.sydaza.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.GeoModel;

/**
 * Modèle commun aux créatures des cavernes : chaque entité a son .geo.json,
 * sa texture et son fichier d'animations, tous rangés sous le même nom.
 */
public class CaveCreatureModel<T extends LivingEntity & GeoEntity> extends GeoModel<T> {

    private final String name;

    /**
     * The name goes straight into resource paths, so it must be a valid path segment (lowercase,
     * no spaces) or ResourceLocation rejects it.
     */
    public CaveCreatureModel(String name) {
        this.name = name;
    }

    /**
     * Each getter ignores the animatable, so every creature drawn by one model shares the same
     * files.
     */
    @Override
    public ResourceLocation getModelResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", "geo/" + name + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", "textures/entity/" + name + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", "animations/" + name + ".animation.json");
    }
}
