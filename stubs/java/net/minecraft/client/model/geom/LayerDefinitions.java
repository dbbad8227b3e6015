// Stand-in for Minecraft 1.21.1's LayerDefinitions: the vanilla layers Sydaza bakes.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.MinecartModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class LayerDefinitions {
    /**
     * Holds only these seven layers, unlike vanilla's full set, so bakeLayer throws for any other
     * layer unless it was added through addRoots.
     */
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        LayerDefinition villager = LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64);
        roots.put(ModelLayers.VILLAGER, villager);
        roots.put(ModelLayers.WANDERING_TRADER, villager);
        LayerDefinition minecart = MinecartModel.createBodyLayer();
        roots.put(ModelLayers.MINECART, minecart);
        roots.put(ModelLayers.CHEST_MINECART, minecart);
        roots.put(ModelLayers.SHIELD, net.minecraft.client.model.ShieldModel.createLayer());
        return roots;
    }
}
