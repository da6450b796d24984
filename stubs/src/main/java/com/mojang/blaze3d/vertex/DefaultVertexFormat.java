// Stand-in for the game (Minecraft), written for this project: the vertex layouts the code names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat();
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_TEX = new VertexFormat();

    private DefaultVertexFormat() {}
}
