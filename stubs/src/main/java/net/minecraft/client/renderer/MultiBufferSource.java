// Stand-in for the game (Minecraft), written for this project: hands out a vertex consumer per render type; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) { return new BufferBuilder(type.mode(), type.format()); }

        public void endBatch() {}
    }
}
