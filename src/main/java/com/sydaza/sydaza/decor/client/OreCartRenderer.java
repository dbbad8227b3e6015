/*
 * Renders the ore cart entity with the vanilla minecart renderer and the chest-minecart model
 * layer, replacing only the texture.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.OreCartEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MinecartRenderer;
import net.minecraft.resources.ResourceLocation;

/** The ore cart: the vanilla chest-minecart body, wearing its own skin. */
public class OreCartRenderer extends MinecartRenderer<OreCartEntity> {
    /**
     * The same texture is used for every cart, whatever its state.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "textures/entity/wagonnet_de_minerai.png");

    public OreCartRenderer(EntityRendererProvider.Context context) {
        // The model layer picks the chest-minecart geometry; the base class does the rest of the
        // drawing.
        super(context, ModelLayers.CHEST_MINECART);
    }

    @Override
    public ResourceLocation getTextureLocation(OreCartEntity entity) {
        return TEXTURE;
    }
}
