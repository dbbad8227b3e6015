// Stand-in for Minecraft 1.21.1's EntityModelSet: layer definitions by location (vanilla ones plus those mods register), baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>(LayerDefinitions.createRoots());

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }

    /** Adds layer definitions (those registered through EntityRenderersEvent.RegisterLayerDefinitions). */
    public void addRoots(Map<ModelLayerLocation, LayerDefinition> layers) {
        roots.putAll(layers);
    }
}
