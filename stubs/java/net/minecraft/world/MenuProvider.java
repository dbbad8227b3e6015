// Stand-in for Minecraft 1.21.1's MenuProvider: plain, only what Sydaza calls.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    net.minecraft.network.chat.Component getDisplayName();

    default boolean shouldTriggerClientSideContainerClosingOnOpen() {
        return true;
    }
}
