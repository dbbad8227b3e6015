// Stand-in for Minecraft 1.21.1's RenderType: a named render state, nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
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
        super(name, () -> {}, () -> {});
        this.name = name;
        this.texture = texture;
    }

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // Every argument but the name is ignored, so the given setup and clear actions never run,
        // whereas Minecraft keeps them and runs them around drawing.
        this(name, (ResourceLocation) null);
    }

    public static RenderType.CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                        boolean affectsCrumbling, boolean sortOnUpload, RenderType.CompositeState state) {
        // Format, mode, buffer size and both flags are dropped, and only the name and state are
        // kept, unlike Minecraft.
        return new CompositeRenderType(name, state);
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
    /**
     * The outline flag is ignored, so both flag values give the same type, whereas Minecraft
     * memoizes a separate type for each flag.
     */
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
        // Equal by name and texture here, where Minecraft's RenderType compares by identity.
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    static final class CompositeRenderType extends RenderType {
        private final RenderType.CompositeState state;

        CompositeRenderType(String name, RenderType.CompositeState state) {
            super(name, (ResourceLocation) null);
            this.state = state;
        }
    }

    public static final class CompositeState {
        final java.util.List<RenderStateShard> states;
        final boolean outline;

        CompositeState(java.util.List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static RenderType.CompositeState.CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final Map<Class<?>, RenderStateShard> states = new java.util.LinkedHashMap<>();

            CompositeStateBuilder() {}

            private CompositeStateBuilder set(RenderStateShard shard) {
                states.put(shard.getClass(), shard);
                return this;
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) { return set(state); }
            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) { return set(state); }
            public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard state) { return set(state); }
            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard state) { return set(state); }
            public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard state) { return set(state); }
            public CompositeStateBuilder setLineState(RenderStateShard.LineStateShard state) { return set(state); }
            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) { return set(state); }

            public RenderType.CompositeState createCompositeState(boolean outline) {
                // Only the shards that were set are kept, whereas Minecraft's builder fills every
                // unset slot with a default shard.
                return new CompositeState(java.util.List.copyOf(states.values()), outline);
            }
        }
    }
}
