// Stand-in for the game (Minecraft), written for this project: named pieces of render state; the constants are public here.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

public abstract class RenderStateShard {
    public static final ShaderStateShard RENDERTYPE_GUI_SHADER = new ShaderStateShard(() -> null);
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);
    public static final ShaderStateShard POSITION_TEX_SHADER = new ShaderStateShard(GameRenderer::getPositionTexShader);
    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color_write");

    protected final String name;

    /**
     * Holds only a name; the game's shards also carry setup and clear actions.
     */
    protected RenderStateShard(String name) { this.name = name; }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The supplier is dropped here; the game's shader shard keeps it to bind that shader.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader"); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) { super(name); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) { super(name); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) { super(name); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) { super(name); }
    }
}
