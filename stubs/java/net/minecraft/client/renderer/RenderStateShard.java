// Stand-in for Minecraft 1.21.1's RenderStateShard: named pieces of render state, nothing is set up.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public abstract class RenderStateShard {
    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard();
    /**
     * A no-op here, where Minecraft turns on blending and sets its blend function on setup.
     */
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING =
            new LayeringStateShard("view_offset_z_layering", () -> {}, () -> {});

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard() {
            super("shader", () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The depth function is ignored here, where Minecraft applies it to depth testing on
         * setup.
         */
        public DepthTestStateShard(String functionName, int depthFunction) {
            super("depth_test[" + functionName + "]", () -> {}, () -> {});
        }
    }

    public static class CullStateShard extends RenderStateShard {
        /**
         * Like the write-mask and line-width shards below, this one sets no state, unlike
         * Minecraft's.
         */
        public CullStateShard(boolean useCull) {
            super("cull[" + useCull + "]", () -> {}, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask[color=" + writeColor + ", depth=" + writeDepth + "]", () -> {}, () -> {});
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) {
            super("line_width[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]", () -> {}, () -> {});
        }
    }
}
