// Stand-in for Minecraft 1.21.1's TooltipComponent: plain, only what Sydaza calls.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
