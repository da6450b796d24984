// Stand-in for the game (Minecraft), written for this project: the overlay texture coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0;
}
