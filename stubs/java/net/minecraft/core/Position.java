// Stand-in for Minecraft 1.21.1's Position: plain, only what Sydaza calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
