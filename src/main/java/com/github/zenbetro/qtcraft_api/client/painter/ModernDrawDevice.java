/*
 * Replaces rounded rectangles, borders and circles with one quad each, drawn through custom
 * shaders held in two static fields. The shapes are described to the shaders by uniforms (bounds,
 * radius, border width, colour) rather than by geometry. When a shader field is null, or the
 * clamped radius is not positive, each override calls the pixel-fill version it inherits. Every
 * other drawing call, including clipping through fillRoundRect, goes to the parent unchanged.
 */
package com.github.zenbetro.qtcraft_api.client.painter;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;

public class ModernDrawDevice extends GuiDrawDevice {
    /**
     * Static and public, so they are shared by every instance and set from outside this class; a
     * null value makes the matching methods fall back to the parent.
     */
    public static ShaderInstance roundedRectShader;
    public static ShaderInstance circleShader;

    public ModernDrawDevice(GuiGraphics gui) {
        super(gui);
    }

    @Override
    public void fillRoundRect(int x, int y, int w, int h, float radius, int argbColor) {
        if (w <= 0 || h <= 0) return;

        // Integer halves are kept here too, though r stays a float: w=9, h=20, radius=6.5 gives
        // r=min(6.5, 4)=4.0.
        float r = Math.min(radius, Math.min(w / 2, h / 2));
        if (r <= 0 || roundedRectShader == null) {
            // The fallback receives the original radius; the parent clamps it again in the same
            // way.
            super.fillRoundRect(x, y, w, h, radius, argbColor);
            return;
        }

        // GPU渲染圆角矩形
        drawRoundedQuad(x, y, w, h, r, argbColor, 0);
    }

    @Override
    public void drawRoundRect(int x, int y, int w, int h, float radius, float borderWidth, int argbColor) {
        if (w <= 0 || h <= 0 || borderWidth <= 0) return;

        float r = Math.min(radius, Math.min(w / 2, h / 2));
        if (r <= 0 || roundedRectShader == null) {
            super.drawRoundRect(x, y, w, h, radius, borderWidth, argbColor);
            return;
        }

        // GPU渲染圆角矩形边框
        drawRoundedQuad(x, y, w, h, r, argbColor, borderWidth);
    }

    @Override
    public void drawCircle(int cx, int cy, int radius, int argbColor) {
        if (radius <= 0) return;

        if (circleShader == null) {
            super.drawCircle(cx, cy, radius, argbColor);
            return;
        }

        // 预解析颜色
        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        // Both the projection and the current pose go to the shader as uniforms, because the
        // shader is not the built-in position-colour one.
        var proj = RenderSystem.getProjectionMatrix();
        var modelView = gui().pose().last().pose();

        RenderSystem.setShader(() -> circleShader);

        // 上传Uniform数据
        circleShader.getUniform("ProjMat").set(proj);
        circleShader.getUniform("ModelViewMat").set(modelView);
        circleShader.getUniform("ColorModulator").set(1.0f, 1.0f, 1.0f, 1.0f);
        // Centre, radius and a 1-pixel line width describe the ring; the colour goes in a uniform,
        // not in the vertices.
        circleShader.getUniform("CircleCenter").set(cx, cy);
        circleShader.getUniform("Radius").set(radius);
        circleShader.getUniform("LineWidth").set(1.0f);
        circleShader.getUniform("FillColor").set(r, g, b, a);

        // 发射顶点
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);

        // The quad covers the circle's bounding square, and each vertex's UV is set to its own GUI
        // coordinate, in the same units as CircleCenter and Radius.
        builder.addVertex(modelView, cx - radius, cy - radius, 0f).setUv(cx - radius, cy - radius);
        builder.addVertex(modelView, cx - radius, cy + radius, 0f).setUv(cx - radius, cy + radius);
        builder.addVertex(modelView, cx + radius, cy + radius, 0f).setUv(cx + radius, cy + radius);
        builder.addVertex(modelView, cx + radius, cy - radius, 0f).setUv(cx + radius, cy - radius);

        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Shared by fill and border: one quad over the whole rectangle, with the shape given by the
     * RectBounds, CornerRadius, BorderWidth and FillColor uniforms.
     */
    private void drawRoundedQuad(int x, int y, int w, int h, float radius, int argbColor, float borderWidth) {
        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        var proj = RenderSystem.getProjectionMatrix();
        var modelView = gui().pose().last().pose();

        RenderSystem.setShader(() -> roundedRectShader);

        roundedRectShader.getUniform("ProjMat").set(proj);
        roundedRectShader.getUniform("ModelViewMat").set(modelView);
        roundedRectShader.getUniform("ColorModulator").set(1.0f, 1.0f, 1.0f, 1.0f);
        roundedRectShader.getUniform("RectBounds").set(x, y, w, h);
        roundedRectShader.getUniform("CornerRadius").set(radius);
        roundedRectShader.getUniform("FillColor").set(r, g, b, a);
        roundedRectShader.getUniform("BorderWidth").set(borderWidth);

        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);

        // UVs repeat the GUI coordinates of each corner, in the same space as RectBounds.
        builder.addVertex(modelView, x, y, 0f).setUv(x, y);
        builder.addVertex(modelView, x, y + h, 0f).setUv(x, y + h);
        builder.addVertex(modelView, x + w, y + h, 0f).setUv(x + w, y + h);
        builder.addVertex(modelView, x + w, y, 0f).setUv(x + w, y);

        BufferUploader.drawWithShader(builder.buildOrThrow());
    }
}
