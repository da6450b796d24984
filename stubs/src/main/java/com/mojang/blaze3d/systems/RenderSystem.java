// Stand-in for the game (Minecraft), written for this project: render state calls; drawing does nothing here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class RenderSystem {
    /** The two diffuse light directions, public so callers can save and restore them. */
    public static Vector3f[] shaderLightDirections = {new Vector3f(), new Vector3f()};
    private static final Matrix4f projectionMatrix = new Matrix4f();

    private RenderSystem() {}

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    /**
     * Every call from here on is a no-op, where Minecraft would record the shader, texture,
     * colour, blend, depth and stencil state for later draws.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void setupLevelDiffuseLighting(Vector3f light0, Vector3f light1) {
        shaderLightDirections[0] = light0;
        shaderLightDirections[1] = light1;
    }
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void depthMask(boolean flag) {}
    public static void stencilMask(int mask) {}
    public static void stencilFunc(int func, int ref, int mask) {}
    public static void stencilOp(int sfail, int dpfail, int dppass) {}
}
