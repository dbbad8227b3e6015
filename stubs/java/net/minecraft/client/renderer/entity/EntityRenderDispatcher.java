// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: plain.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
