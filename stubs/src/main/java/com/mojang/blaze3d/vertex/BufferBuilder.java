// Stand-in for the game (Minecraft), written for this project: counts the vertices it is given and builds an empty mesh.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {}

    @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { vertices++; return this; }
    @Override public VertexConsumer setColor(float r, float g, float b, float a) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }

    /** Throws when no vertex was added, as there is nothing to draw. */
    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData();
    }
}
