// Stand-in for Minecraft 1.21.1's ModelLayers: only the layers Sydaza names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");
    public static final ModelLayerLocation WANDERING_TRADER = register("wandering_trader");
    public static final ModelLayerLocation VILLAGER = register("villager");
    public static final ModelLayerLocation MINECART = register("minecart");
    public static final ModelLayerLocation CHEST_MINECART = register("chest_minecart");
    public static final ModelLayerLocation SHIELD = register("shield");

    /**
     * Unlike Minecraft's, keeps no set of all layers and never rejects a duplicate.
     */
    private static ModelLayerLocation register(String path) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(path), "main");
    }
}
