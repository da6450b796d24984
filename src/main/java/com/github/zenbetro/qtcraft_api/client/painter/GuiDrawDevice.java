/*
 * Implements the drawing interface on top of one Minecraft GuiGraphics, using the client font for
 * all text calls. Rectangles, rounded rectangles, borders and gradients are assembled from many
 * axis-aligned gui.fill calls, often a single pixel wide or tall. Lines, circles and sectors are
 * instead pushed as vertex buffers through the position-colour shader, transformed by the pose
 * matrix current at call time. Clipping is kept as a stack of stencil layers: each enableScissor
 * or enableRoundClip pushes a shape and must be matched by one disableScissor. The transform
 * methods change gui.pose(), so they affect every draw made after them until popTransform.
 */
package com.github.zenbetro.qtcraft_api.client.painter;

import com.github.zenbetro.qtcraft_api.client.util.StencilLayerManager;
import com.github.zenbetro.qtcraft_api.core.painting.DrawDevice;
import com.github.zenbetro.qtcraft_api.util.ListComponent;
import com.github.zenbetro.qtcraft_api.util.Utils;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GuiDrawDevice implements DrawDevice {
    private final GuiGraphics gui;
    private final Font font;
    /**
     * Clip stack shared by enableScissor, enableRoundClip and disableScissor; each pushed layer is
     * the area painted by the lambda handed to enableStencil.
     */
    private final StencilLayerManager stencilLayerManager = new StencilLayerManager(true, this::flushAll);

    public GuiDrawDevice(GuiGraphics gui) {
        this.gui = gui;
        this.font = Minecraft.getInstance().font;
    }

    public GuiGraphics gui() {
        return this.gui;
    }

    @Override
    public void fillRect(int x, int y, int w, int h, int argbColor) {
        if (w <= 0 || h <= 0) return;
        gui.fill(x, y, x + w, y + h, argbColor);
    }

    @Override
    public void fillRoundRect(int x, int y, int w, int h, float radius, int argbColor) {
        if (w <= 0 || h <= 0) return;

        // Radius is capped at half the smaller side, using integer halves: w=10, h=6, radius=5
        // gives r=min(5, min(5, 3))=3.
        int r = (int) Math.min(radius, Math.min(w / 2, h / 2));
        if (r <= 0) {
            fillRect(x, y, w, h, argbColor);
            return;
        }

        // 矩形填充
        if (w > 2 * r && h > 2 * r) {
            gui.fill(x + r, y + r, x + w - r, y + h - r, argbColor);
        }
        // Top and bottom strips between the corners; with w=10, h=6, r=3 the centre and side fills
        // are skipped because h is not above 6, and these two strips cover the whole middle band.
        if (w > 2 * r) {
            gui.fill(x + r, y, x + w - r, y + r, argbColor);
            gui.fill(x + r, y + h - r, x + w - r, y + h, argbColor);
        }
        if (h > 2 * r) {
            gui.fill(x, y + r, x + r, y + h - r, argbColor);
            gui.fill(x + w - r, y + r, x + w, y + h - r, argbColor);
        }

        // 圆角填充
        for (int dy = 0; dy < r; dy++) {
            int dx = (int) (r - Math.sqrt(r * r - (r - dy) * (r - dy)));

            gui.fill(x + dx, y + dy, x + r, y + dy + 1, argbColor);
            gui.fill(x + w - r, y + dy, x + w - dx, y + dy + 1, argbColor);
            gui.fill(x + dx, y + h - dy - 1, x + r, y + h - dy, argbColor);
            gui.fill(x + w - r, y + h - dy - 1, x + w - dx, y + h - dy, argbColor);
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int w, int h, float radius, float borderWidth, int argbColor) {
        if (w <= 0 || h <= 0 || borderWidth <= 0) return;

        int r = (int) Math.min(radius, Math.min(w / 2, h / 2));
        // Border width is capped at half the smaller side, so rings can never cross the middle.
        float bw = Math.min(borderWidth, Math.min(w, h) / 2);
        if (r <= 0) {
            drawPlainRectBorder(x, y, w, h, (int) bw, argbColor);
            return;
        }

        // Draws one ring per border pixel, each one pixel further in with a radius one smaller but
        // at least 1; the loop stops early once a ring has no inside left.
        for (int layer = 0; layer < bw; layer++) {
            int layerR = Math.max(1, r - layer);
            int x1 = x + layer;
            int y1 = y + layer;
            int x2 = x + w - layer - 1;
            int y2 = y + h - layer - 1;

            if (x1 >= x2 || y1 >= y2) break;

            gui.fill(x1 + layerR, y1, x2 - layerR, y1 + 1, argbColor);
            gui.fill(x1 + layerR, y2 + 1, x2 - layerR, y2, argbColor);
            gui.fill(x1, y1 + layerR, x1 + 1, y2 - layerR, argbColor);
            gui.fill(x2 + 1, y1 + layerR, x2, y2 - layerR, argbColor);

            drawRoundCorner(x1, y1, layerR, argbColor, 3);
            drawRoundCorner(x2 - layerR, y1, layerR, argbColor, 4);
            drawRoundCorner(x1, y2 - layerR, layerR, argbColor, 2);
            drawRoundCorner(x2 - layerR, y2 - layerR, layerR, argbColor, 1);
        }
    }

    /**
     * Plots a quarter-circle outline of radius r inside the r-by-r box at (cx, cy) with the
     * midpoint circle method: each step sets two mirrored pixels, and d decides whether y steps
     * down. For r=3: d starts at -2, the points visited are (0,3), (1,3) and (2,2), and the loop
     * ends at x=3, y=2. The corner code picks which quadrant the box holds.
     */
    private void drawRoundCorner(int cx, int cy, int r, int color, int corner) {
        int x = 0;
        int y = r;
        int d = 1 - r;

        while (x <= y) {
            switch (corner) {
                case 1 -> { // 右下
                    gui.fill(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
                    gui.fill(cx + y, cy + x, cx + y + 1, cy + x + 1, color);
                }
                case 2 -> { // 左下
                    gui.fill(cx + r - x, cy + y, cx + r - x + 1, cy + y + 1, color);
                    gui.fill(cx + r - y, cy + x, cx + r - y + 1, cy + x + 1, color);
                }
                case 3 -> { // 左上
                    gui.fill(cx + r - x, cy + r - y, cx + r - x + 1, cy + r - y + 1, color);
                    gui.fill(cx + r - y, cy + r - x, cx + r - y + 1, cy + r - x + 1, color);
                }
                case 4 -> { // 右上
                    gui.fill(cx + x, cy + r - y, cx + x + 1, cy + r - y + 1, color);
                    gui.fill(cx + y, cy + r - x, cx + y + 1, cy + r - x + 1, color);
                }
            }

            x++;
            if (d < 0) {
                d += 2 * x + 1;
            } else {
                y--;
                d += 2 * (x - y) + 1;
            }
        }
    }

    private void drawPlainRectBorder(int x, int y, int w, int h, int borderWidth, int argbColor) {
        // Each pass draws one ring i pixels in; the side strips leave out the top and bottom rows
        // so corner pixels are filled only once, which keeps a translucent colour from doubling
        // there.
        for (int i = 0; i < borderWidth; i++) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i;
            int y2 = y + h - i;

            if (x1 >= x2 || y1 >= y2) break;

            gui.fill(x1, y1, x2, y1 + 1, argbColor);
            gui.fill(x1, y2 - 1, x2, y2, argbColor);
            gui.fill(x1, y1 + 1, x1 + 1, y2 - 1, argbColor);
            gui.fill(x2 - 1, y1 + 1, x2, y2 - 1, argbColor);
        }
    }

    @Override
    public void hLine(int x1, int x2, int y, int argbColor) {
        gui.hLine(x1, x2, y, argbColor);
    }

    @Override
    public void vLine(int x, int y1, int y2, int argbColor) {
        gui.vLine(x, y1, y2, argbColor);
    }

    @Override
    public void drawText(String text, int x, int y, int argbColor, boolean shadow) {
        {
            // Alpha is taken from the top byte; fully transparent text draws nothing.
            int a = (argbColor >> 24) & 0xFF;
            if (a <= 0) return;

            // Partly transparent text is drawn with its colour forced opaque while the alpha goes
            // through the shader colour; e.g. 0x80FFFFFF gives alpha 128/255, about 0.50. The
            // shader colour is reset to white afterwards so later draws are not faded.
            if (a < 255) {

                float alpha = a / 255f;

                RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

                gui.drawString(font, text, x, y, 0xFF000000 | argbColor, shadow);

                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                return;
            }
            gui.drawString(font, text, x, y, argbColor, shadow);
        }

    }

    @Override
    public void drawText(Component text, int x, int y, int argbColor, boolean shadow) {
        {
            // Same alpha handling as the String overload, for Component text.
            int a = (argbColor >> 24) & 0xFF;
            if (a <= 0) return;

            if (a < 255) {

                float alpha = a / 255f;

                RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

                gui.drawString(font, text, x, y, 0xFF000000 | argbColor, shadow);

                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                return;
            }
            gui.drawString(font, text, x, y, argbColor, shadow);
        }

    }

    @Override
    public void drawCenteredText(String text, int x, int y, int argbColor) {
        gui.drawCenteredString(font, text, x, y, argbColor);
    }

    @Override
    public void drawCenteredText(Component text, int x, int y, int argbColor) {
        gui.drawCenteredString(font, text, x, y, argbColor);
    }

    @Override
    public int textWidth(String text) {
        return font.width(text);
    }

    @Override
    public int textWidth(Component text) {
        return font.width(text);
    }

    @Override
    public int textHeight() {
        return font.lineHeight;
    }

    @Override
    public void drawTexture(String texturePath, int x, int y, int w, int h, int u, int v, int texW, int texH) {
        // The path string is parsed as a namespaced resource location, and the blit is drawn at
        // depth 0.
        ResourceLocation location = ResourceLocation.parse(texturePath);
        gui.blit(location, x, y, 0, u, v, w, h, texW, texH);
    }

    @Override
    public void drawTexture(String texturePath, int x, int y, int z, int w, int h, int u, int v, int texW, int texH) {
        ResourceLocation location = ResourceLocation.parse(texturePath);
        gui.blit(location, x, y, z, u, v, w, h, texW, texH);
    }

    @Override
    public void enableScissor(int x, int y, int w, int h) {
        // A zero-sized area pushes an empty layer: nothing shows, and disableScissor still pairs.
        if (w <= 0 || h <= 0) { stencilLayerManager.enableStencil(() -> {}); return; }

        // The stencil shape is an opaque white fill of the clip rectangle.
        stencilLayerManager.enableStencil(() -> gui.fill(x, y, x + w, y + h, 0xFFFFFFFF));
    }

    @Override
    public void disableScissor() {
        stencilLayerManager.disableStencil();
    }

    @Override
    public void enableRoundClip(int x, int y, int w, int h, int radius) {
        if (w <= 0 || h <= 0 || radius <= 0) { enableScissor(x, y, w, h); return; }
        // Here the halves are float, then the result is truncated: w=10, h=6, radius=5 gives r=3.
        int r = (int) Math.min(radius, Math.min(w / 2f, h / 2f));

        // 若半径为0，直接用硬裁剪即可
        if (r <= 0) { enableScissor(x, y, w, h); return; }

        // The round clip uses fillRoundRect as its stencil shape, so a subclass that overrides
        // fillRoundRect changes the clip shape too.
        stencilLayerManager.enableStencil(() -> fillRoundRect(x, y, w, h, r, 0xFFFFFFFF));
    }

    private void flushAll() {
    }

    @Override
    public void renderItemStack(Object itemStack, int x, int y) {
        // The argument must be an ItemStack; any other type fails the cast.
        gui.renderItem((ItemStack) itemStack, x, y);
    }

    @Override
    public void renderItemDecorations(Object itemStack, int x, int y) {
        gui.renderItemDecorations(this.font, (ItemStack) itemStack, x, y);
    }

    @Override
    public void renderTooltip(WidgetTooltip tip, int mouseX, int mouseY) {
        // Dispatches on the tooltip type; any type other than these three draws nothing.
        if (tip.getTooltipType() == WidgetTooltip.TooltipType.VANILLA_COMPONENT) {
            gui.renderTooltip(font, tip.cast(Component.class), mouseX, mouseY);
        } else if (tip.getTooltipType() == WidgetTooltip.TooltipType.VANILLA_ITEM_STACK) {
            gui.renderTooltip(font, tip.cast(ItemStack.class), mouseX, mouseY);
        } else if (tip.getTooltipType() == WidgetTooltip.TooltipType.VANILLA_LIST_COMPONENT) {
            gui.renderComponentTooltip(font, tip.cast(ListComponent.class).components(), mouseX, mouseY);
        }
    }

    @Override
    public void pushTransform() {
        gui.pose().pushPose();
    }

    @Override
    public void popTransform() {
        gui.pose().popPose();
    }

    @Override
    public void translate(int x, int y) {
        gui.pose().translate(x, y, 0f);
    }

    @Override
    public void scale(float sx, float sy) {
        gui.pose().scale(sx, sy, 1f);
    }

    @Override
    public void mulPose(Matrix4f matrix) {
        gui.pose().mulPose(matrix);
    }

    @Override
    public void mulPose(Quaternionf quaternion) {
        gui.pose().mulPose(quaternion);
    }

    @Override
    public void fillGradientRect(int x, int y, int w, int h, int argbTopLeft, int argbBottomRight, boolean horizontal) {
        if (w <= 0 || h <= 0) return;

        // One stripe per pixel along the gradient axis, each with a colour from Utils.lerpColor at
        // t=i/steps. For w=4 the stripes use t=0, 0.25, 0.5 and 0.75, so the last stripe stops
        // just short of the end colour.
        int steps = horizontal ? w : h;
        if (steps <= 0) {
            fillRect(x, y, w, h, argbTopLeft);
            return;
        }

        for (int i = 0; i < steps; i++) {
            float t = (float) i / steps;
            int blended = Utils.lerpColor(argbTopLeft, argbBottomRight, t);

            if (horizontal) {
                gui.fill(x + i, y, x + i + 1, y + h, blended);
            } else {
                gui.fill(x, y + i, x + w, y + i + 1, blended);
            }
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int argbColor) {
        // ARGB is split into float channels in the 0 to 1 range for the vertex colour.
        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A line shorter than half a pixel is drawn as a single pixel at its start.
        if (len < 0.5f) {
            fillRect(x1, y1, 1, 1, argbColor);
            return;
        }

        // Perpendicular of half a pixel, so the quad is one pixel wide; the ends are also pushed
        // out half a pixel along the line. A line from (0,0) to (4,0) becomes the quad from x -0.5
        // to 4.5 and y -0.5 to 0.5.
        float nx = dy / len * 0.5f;
        float ny = -dx / len * 0.5f;

        float dirX = dx / len;
        float dirY = dy / len;

        float half = 0.5f;
        float startX = x1 - dirX * half;
        float startY = y1 - dirY * half;
        float endX = x2 + dirX * half;
        float endY = y2 + dirY * half;

        var matrix = gui().pose().last().pose();
        // Blending is enabled so the alpha in the vertex colour takes effect.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        builder.addVertex(matrix, startX - nx, startY - ny, 0f).setColor(r, g, b, a);
        builder.addVertex(matrix, endX - nx, endY - ny, 0f).setColor(r, g, b, a);
        builder.addVertex(matrix, endX + nx, endY + ny, 0f).setColor(r, g, b, a);
        builder.addVertex(matrix, startX + nx, startY + ny, 0f).setColor(r, g, b, a);

        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    @Override
    public void drawCircle(int cx, int cy, int radius, int argbColor) {
        if (radius <= 0) return;

        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        var matrix = gui().pose().last().pose();
        // At least 16 segments, and two per pixel of radius for larger circles: radius 20 gives 40
        // segments, so 41 vertex pairs.
        final int segments = Math.max(16, radius * 2);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder builder = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        // Each step adds an inner and an outer vertex, half a pixel either side of the radius,
        // forming a 1-pixel ring as a triangle strip. Both angle 2*PI and angle 0 are emitted, so
        // the ring closes.
        for (int i = segments; i >= 0; i--) {
            double angle = 2 * Math.PI * i / segments;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            builder.addVertex(matrix, cx + (radius - 0.5f) * cos, cy + (radius - 0.5f) * sin, 0f).setColor(r, g, b, a);
            builder.addVertex(matrix, cx + (radius + 0.5f) * cos, cy + (radius + 0.5f) * sin, 0f).setColor(r, g, b, a);
        }

        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    @Override
    public void fillSector(int cx, int cy, int radius, double startAngle, double endAngle, int argbColor) {
        if (radius <= 0) return;
        // Both ends of the arc are widened by 0.01 radians, so two sectors that share a boundary
        // angle overlap by 0.02 radians. Angles are in radians, as passed to Math.cos and
        // Math.sin.
        final double epsilon = 0.01;
        startAngle -= epsilon;
        endAngle += epsilon;
        // At least 8 edge segments, growing with two per pixel of radius.
        final int segments = Math.max(8, radius * 2);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        var matrix = gui().pose().last().pose();
        BufferBuilder builder = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);

        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        // 中心点
        builder.addVertex(matrix, cx, cy, 0f).setColor(r, g, b, a);

        // 扇形边缘点
        for (int i = segments; i >= 0; i--) {
            // Triangle fan: the centre vertex comes first, then edge points in descending angle
            // order, from endAngle down to startAngle.
            double t = startAngle + (endAngle - startAngle) * i / segments;
            double x = cx + radius * Math.cos(t);
            double y = cy + radius * Math.sin(t);
            builder.addVertex(matrix, (float) x, (float) y, 0f).setColor(r, g, b, a);
        }

        BufferUploader.drawWithShader(builder.buildOrThrow());
    }
}
