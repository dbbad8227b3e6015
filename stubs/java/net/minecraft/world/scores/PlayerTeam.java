// Stand-in for Minecraft 1.21.1's PlayerTeam: plain, only what Sydaza calls.
package net.minecraft.world.scores;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final String name;
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setPlayerPrefix(@Nullable Component prefix) {
        this.prefix = prefix == null ? Component.empty() : prefix;
    }

    public void setPlayerSuffix(@Nullable Component suffix) {
        this.suffix = suffix == null ? Component.empty() : suffix;
    }

    @Override
    public MutableComponent getFormattedName(Component name) {
        // Unlike Minecraft, no team color is applied here, so only the prefix and suffix wrap the
        // name.
        return Component.empty().append(prefix).append(name).append(suffix);
    }

    public static MutableComponent formatNameForTeam(@Nullable Team team, Component name) {
        return team == null ? name.copy() : team.getFormattedName(name);
    }
}
