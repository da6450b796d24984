// Stand-in for the game (Minecraft), written for this project: the main frame buffer; drawing does nothing here.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void enableStencil() {}
}
