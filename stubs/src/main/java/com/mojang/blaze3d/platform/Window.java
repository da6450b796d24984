// Stand-in for the game (Minecraft), written for this project: the game window, holding the handle of a GLFW window made by the host.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Window {
    private final long handle;
    private final int width, height;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    /**
     * The host's part: a hidden GLFW window with a stencil buffer and a current OpenGL context (under
     * Xvfb, Mesa), so that the mod's own GL11/GLFW calls run for real.
     */
    public static Window createHidden(int width, int height) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is there a display?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_STENCIL_BITS, 8);
        long handle = GLFW.glfwCreateWindow(width, height, "qtcraft_api", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not make a window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        return new Window(handle, width, height);
    }

    /** The GLFW window handle. */
    public long getWindow() { return handle; }

    /** GUI scale is 1, so these are the window's size. */
    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
}
