// Stand-in for Minecraft 1.21.1's Advancement: its parent, criteria names and requirements (no triggers, rewards or display).
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<Component> title, Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
    public Optional<Component> name() { return title; }
}
