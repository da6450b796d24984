// Stand-in for the game (Minecraft), written for this project: drawing a mesh does nothing here.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {}
}
