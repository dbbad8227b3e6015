// Stand-in for Minecraft 1.21.1's VillagerHeadModel.
package net.minecraft.client.model;

public interface VillagerHeadModel {
    void hatVisible(boolean visible);
}
