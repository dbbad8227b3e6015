// Stand-in for Minecraft 1.21.1's Window: a fixed 854x480 window at GUI scale 2.
package com.mojang.blaze3d.platform;

/**
 * Screen and framebuffer sizes share one fixed pair here, and only the scale changes.
 */
public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
    }
}
