// Stand-in for Minecraft 1.21.1's Team: plain, only what Sydaza calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class Team {
    public abstract String getName();

    public abstract MutableComponent getFormattedName(Component name);
}
