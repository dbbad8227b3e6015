// Stand-in for Minecraft 1.21.1's MobEffectCategory: plain, only what Sydaza calls.
package net.minecraft.world.effect;

import net.minecraft.ChatFormatting;

public enum MobEffectCategory {
    BENEFICIAL(ChatFormatting.BLUE),
    HARMFUL(ChatFormatting.RED),
    NEUTRAL(ChatFormatting.BLUE);

    private final ChatFormatting tooltipFormatting;

    MobEffectCategory(ChatFormatting format) {
        this.tooltipFormatting = format;
    }

    public ChatFormatting getTooltipFormatting() {
        return tooltipFormatting;
    }
}
