// Stand-in for the game (Minecraft), written for this project: receives vertices; every call returns the consumer so calls chain.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);
    VertexConsumer setColor(float r, float g, float b, float a);
    VertexConsumer setUv(float u, float v);
}
