// Stand-in for Minecraft 1.21.1's DefaultVertexFormat: only the layouts Sydaza names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
}
