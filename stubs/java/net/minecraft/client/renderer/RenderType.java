// Stand-in for Minecraft 1.21.1's RenderType: a named render state, nothing is drawn.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    private static final RenderType SOLID = new RenderType("solid", null);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", null);
    private static final RenderType CUTOUT = new RenderType("cutout", null);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType GUI_OVERLAY = new RenderType("gui_overlay", null);

    protected final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return CACHE.computeIfAbsent(name + "[" + texture + "]", k -> new RenderType(name, texture));
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType lines() { return LINES; }
    public static RenderType guiOverlay() { return GUI_OVERLAY; }

    public static RenderType entitySolid(ResourceLocation texture) { return of("entity_solid", texture); }
    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout", texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture, boolean outline) { return of("entity_cutout_no_cull", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) { return of("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return of("entity_translucent_emissive", texture); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return of("item_entity_translucent_cull", texture); }
    public static RenderType eyes(ResourceLocation texture) { return of("eyes", texture); }
    public static RenderType text(ResourceLocation texture) { return of("text", texture); }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }
}
