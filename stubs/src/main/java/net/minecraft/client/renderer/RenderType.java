// Stand-in for the game (Minecraft), written for this project: a render type: vertex layout, draw mode and render state; create is public here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        super(name);
        this.format = format;
        this.mode = mode;
    }

    /**
     * Keeps only name, format and mode; the game's render type also keeps buffer size, crumbling,
     * sorting and the composite state.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode);
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }

    public static final class CompositeState {
        private CompositeState() {}

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            public Builder setShaderState(ShaderStateShard shard) { return this; }
            public Builder setTransparencyState(TransparencyStateShard shard) { return this; }
            public Builder setDepthTestState(DepthTestStateShard shard) { return this; }
            public Builder setLayeringState(LayeringStateShard shard) { return this; }
            public Builder setWriteMaskState(WriteMaskStateShard shard) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
