// Stand-in for the game (Minecraft), written for this project: a vertex layout and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS, TRIANGLE_STRIP, TRIANGLE_FAN }
}
