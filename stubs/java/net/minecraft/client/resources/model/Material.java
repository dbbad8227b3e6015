// Stand-in for Minecraft 1.21.1's Material: a texture on an atlas.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }
}
