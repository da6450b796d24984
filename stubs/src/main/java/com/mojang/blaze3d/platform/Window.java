// Stand-in for the game (Minecraft), written for this project: the game window, holding the handle of a GLFW window made by the host.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private final int width, height;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    /** The GLFW window handle. */
    public long getWindow() { return handle; }

    /** GUI scale is 1, so these are the window's size. */
    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
}
