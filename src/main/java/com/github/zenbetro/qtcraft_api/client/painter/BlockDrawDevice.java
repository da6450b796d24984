/*
 * Draws widget graphics (rectangles, rounded boxes, circles, sectors, lines, text, textures, item
 * stacks and tooltips) into the caller's PoseStack and MultiBufferSource, using custom render
 * types declared at the top. Every shape takes the matrix on top of the pose stack at call time,
 * so the transform methods at the bottom affect all later draws. Most shape methods queue their
 * vertices and then call flushAll, which ends the batch of Minecraft's shared buffer source so the
 * shape is drawn before the next one. Rounded rectangles and circles use shaders from
 * ModernDrawDevice when they are loaded and no Iris shader pack is active; otherwise they fall
 * back to plain quads. Clipping is handed to a StencilLayerManager, which is given callbacks that
 * draw the mask shape.
 */
package com.github.zenbetro.qtcraft_api.client.painter;

import com.github.zenbetro.qtcraft_api.client.util.StencilLayerManager;
import com.github.zenbetro.qtcraft_api.compat.iris.IrisCompat;
import com.github.zenbetro.qtcraft_api.core.painting.DrawDevice;
import com.github.zenbetro.qtcraft_api.util.ListComponent;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BlockDrawDevice implements DrawDevice {
    /**
     * Position-only quads with no depth test and no blending, used by renderStencilQuad to draw
     * mask shapes that carry no colour.
     */
    private static final RenderType STENCIL_RENDER_TYPE = RenderType.create(
            "stencil_draw",
            DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.RENDERTYPE_GUI_SHADER)
                    .setTransparencyState(RenderType.NO_TRANSPARENCY)
                    .setDepthTestState(RenderType.NO_DEPTH_TEST)
                    .setLayeringState(RenderType.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(true)
    );

    /**
     * Position-and-colour quads with translucent blending that write colour but not depth; used
     * for flat fills, diagonal lines and the fallback circle outline.
     */
    private static final RenderType GUI_FLAT = RenderType.create(
            "gui_flat",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .setLayeringState(RenderType.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(true)
    );

    /**
     * Textured quads for drawTexture; the texture itself is bound through
     * RenderSystem.setShaderTexture just before the buffer is requested.
     */
    private static final RenderType POS_TEX = RenderType.create(
            "block_pos_tex",
            DefaultVertexFormat.POSITION_TEX,
            VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.POSITION_TEX_SHADER)
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .setLayeringState(RenderType.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(true)
    );

    /**
     * The shader is supplied lazily, so ModernDrawDevice.roundedRectShader is read when the state
     * is applied, not when this class loads; callers check it for null before choosing this type.
     */
    private static final RenderType POS_TEX_ROUND = RenderType.create(
            "block_pos_tex_round",
            DefaultVertexFormat.POSITION_TEX,
            VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> ModernDrawDevice.roundedRectShader))
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .setLayeringState(RenderType.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(true)
    );

    /**
     * Same lazy lookup as the rounded type, but with the circle shader that drawCircle configures
     * through uniforms.
     */
    private static final RenderType POS_TEX_CIRCLE = RenderType.create(
            "block_pos_tex_circle",
            DefaultVertexFormat.POSITION_TEX,
            VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> ModernDrawDevice.circleShader))
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .setLayeringState(RenderType.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(true)
    );

    /**
     * Triangle-fan mode: the first vertex is the shared centre and every later vertex adds one
     * triangle, which is how fillSector builds its slice.
     */
    private static final RenderType POS_COLOR_FAN = RenderType.create(
            "block_pos_color_fan",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLE_FAN, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .setLayeringState(RenderType.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(true)
    );

    public final PoseStack poseStack;
    private final MultiBufferSource bufferSource;
    private final Font font;
    /**
     * Handed flushAll as a callback, so the manager can use the same flush that the drawing
     * methods use.
     */
    private final StencilLayerManager stencilLayerManager = new StencilLayerManager(true, this::flushAll);
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Unit vector of the facing direction, for example (0, 0, -1) for NORTH; renderItemStack
     * passes it as the second light direction.
     */
    private Vector3f lightDir;

    /**
     * @param poseStack   当前渲染使用的 PoseStack
     * @param bufferSource MultiBufferSource
     * @param facing      面朝方向（用作物品渲染的光照方向）
     */
    public BlockDrawDevice(PoseStack poseStack, MultiBufferSource bufferSource, Direction facing) {
        this.poseStack = poseStack;
        this.bufferSource = bufferSource;
        // The font is taken from the running client, so a device can only be built once Minecraft
        // is initialised.
        this.font = Minecraft.getInstance().font;
        this.lightDir = facing.step();
    }

    @Override
    public void fillRect(int x, int y, int w, int h, int argbColor) {
        // A zero or negative width or height draws nothing, so renderQuad never receives an empty
        // quad.
        if (w <= 0 || h <= 0) return;
        renderQuad(x, y, w, h, 0, argbColor);
    }

    /**
     * Float overload, needed by the square-border fallback in drawRoundRect, where borderWidth may
     * be fractional.
     */
    public void fillRect(float x, float y, float w, float h, int argbColor) {
        if (w <= 0.0f || h <= 0.0f) return;
        renderQuad(x, y, w, h, 0, argbColor);
    }

    /**
     * Emits one quad in the order top-left, bottom-left, bottom-right, top-right at depth z, then
     * flushes it at once.
     */
    private void renderQuad(float ox, float oy, float w, float h, float z, int argbColor) {
        Matrix4f mat = poseStack.last().pose();
        // The mask after each shift is needed because >> extends the sign: 0xFF000000 >> 24 is -1
        // and the mask makes it 255; for 0x80FF0000 this gives a≈0.502, r=1, g=0, b=0.
        float a = ((argbColor >> 24) & 0xFF) / 255.0f;
        float r = ((argbColor >> 16) & 0xFF) / 255.0f;
        float g = ((argbColor >> 8) & 0xFF) / 255.0f;
        float b = (argbColor & 0xFF) / 255.0f;
        VertexConsumer consumer = bufferSource.getBuffer(GUI_FLAT);

        consumer.addVertex(mat, ox, oy, z).setColor(r, g, b, a);
        consumer.addVertex(mat, ox, oy + h, z).setColor(r, g, b, a);
        consumer.addVertex(mat, ox + w, oy + h, z).setColor(r, g, b, a);
        consumer.addVertex(mat, ox + w, oy, z).setColor(r, g, b, a);
        // Flushing here means each rectangle costs one batch, but it is drawn before any later
        // shape of another render type.
        flushAll();
    }

    /**
     * Uses the same vertex order as renderQuad but sets no colour and does not flush; it is
     * reached only through the scissor callback.
     */
    private void renderStencilQuad(int ox, int oy, int w, int h) {
        Matrix4f mat = poseStack.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(STENCIL_RENDER_TYPE);

        consumer.addVertex(mat, ox, oy, 0);
        consumer.addVertex(mat, ox, oy + h, 0);
        consumer.addVertex(mat, ox + w, oy + h, 0);
        consumer.addVertex(mat, ox + w, oy, 0);
    }

    @Override
    public void fillRoundRect(int x, int y, int w, int h, float radius, int argbColor) {
        if (w <= 0 || h <= 0) return;
        // Integer division clamps the radius to half the smaller side: w=15, h=10, radius 8 gives
        // min(8, min(7, 5)) = 5.
        float r = Math.min(radius, Math.min(w / 2, h / 2));
        // With no usable radius, an Iris shader pack active or the shader not loaded, a plain
        // square-cornered rectangle is drawn instead.
        if (r <= 0 || IrisCompat.isShaderPackInUse() || ModernDrawDevice.roundedRectShader == null) {
            fillRect(x, y, w, h, argbColor);
            return;
        }
        drawRoundedQuad(x, y, w, h, r, argbColor, 0.0f);
    }

    @Override
    public void drawRoundRect(int x, int y, int w, int h, float radius, float borderWidth, int argbColor) {
        // The border is drawn only when it has a positive width as well as a positive size.
        if (w <= 0 || h <= 0 || borderWidth <= 0f) return;
        float r = Math.min(radius, Math.min(w / 2, h / 2));
        if (r <= 0 || IrisCompat.isShaderPackInUse() || ModernDrawDevice.roundedRectShader == null) {
            // Fallback border: top, bottom, left and right strips, each borderWidth thick, giving
            // square corners.
            fillRect(x, y, w, borderWidth, argbColor);
            fillRect(x, y + h - borderWidth, w, borderWidth, argbColor);
            fillRect(x, y, borderWidth, h, argbColor);
            fillRect(x + w - borderWidth, y, borderWidth, h, argbColor);
            return;
        }
        drawRoundedQuad(x, y, w, h, r, argbColor, borderWidth);
    }

    /**
     * Shared by the fill and the outline: borderWidth 0 comes from fillRoundRect, a positive value
     * from drawRoundRect.
     */
    private void drawRoundedQuad(int x, int y, int w, int h, float radius, int argbColor, float borderWidth) {
        float a = ((argbColor >> 24) & 0xFF) / 255.0f;
        float r = ((argbColor >> 16) & 0xFF) / 255.0f;
        float g = ((argbColor >> 8) & 0xFF) / 255.0f;
        float b = (argbColor & 0xFF) / 255.0f;

        Matrix4f modelView = poseStack.last().pose();

        // Uniforms are set on the single shared shader object, so each call overwrites the
        // previous call's values.
        RenderSystem.setShader(() -> ModernDrawDevice.roundedRectShader);
        ModernDrawDevice.roundedRectShader.getUniform("ColorModulator").set(1.0f, 1.0f, 1.0f, 1.0f);
        ModernDrawDevice.roundedRectShader.getUniform("RectBounds").set(x, y, w, h);
        ModernDrawDevice.roundedRectShader.getUniform("CornerRadius").set(radius);
        ModernDrawDevice.roundedRectShader.getUniform("FillColor").set(r, g, b, a);
        ModernDrawDevice.roundedRectShader.getUniform("BorderWidth").set(borderWidth);

        VertexConsumer builder = bufferSource.getBuffer(POS_TEX_ROUND);
        // Each UV repeats the vertex's own local x and y, the same space in which RectBounds and
        // CornerRadius are given.
        builder.addVertex(modelView, x, y, 0f).setUv(x, y);
        builder.addVertex(modelView, x, y + h, 0f).setUv(x, y + h);
        builder.addVertex(modelView, x + w, y + h, 0f).setUv(x + w, y + h);
        builder.addVertex(modelView, x + w, y, 0f).setUv(x + w, y);
        // Flushing before returning draws this quad while the uniforms still hold its values,
        // before the next rounded shape overwrites them.
        flushAll();
    }

    @Override
    public void fillGradientRect(int x, int y, int w, int h, int from, int to, boolean horizontal) {
        // 简化为填充起始色
        fillRect(x, y, w, h, from);
    }

    @Override
    public void fillSector(int cx, int cy, int radius, double startAngle, double endAngle, int argbColor) {
        // Angles go straight into Math.cos and Math.sin, so they are in radians; 0.01 widens the
        // arc by about half a degree at each end.
        if (radius <= 0) return;
        // 角度范围两端各扩展 epsilon
        double epsilon = 0.01;
        startAngle -= epsilon;
        endAngle += epsilon;

        // At least eight segments, then two per unit of radius: radius 3 gives 8, radius 20 gives
        // 40; the loop emits segments + 1 rim points so both arc ends are included.
        int segments = Math.max(8, radius * 2);
        Matrix4f mat = poseStack.last().pose();
        float a = ((argbColor >> 24) & 0xFF) / 255.0f;
        float r = ((argbColor >> 16) & 0xFF) / 255.0f;
        float g = ((argbColor >> 8) & 0xFF) / 255.0f;
        float b = (argbColor & 0xFF) / 255.0f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        VertexConsumer builder = bufferSource.getBuffer(POS_COLOR_FAN);
        builder.addVertex(mat, cx, cy, 0f).setColor(r, g, b, a);
        // Rim vertices go from endAngle back to startAngle, so the fan winds in
        // decreasing-angle order after the centre vertex.
        for (int i = segments; i >= 0; i--) {
            // i = segments gives endAngle and i = 0 gives startAngle, so with 8 segments the rim
            // points step by one eighth of the arc.
            double t = startAngle + (endAngle - startAngle) * i / segments;
            double px = cx + radius * Math.cos(t);
            double py = cy + radius * Math.sin(t);
            builder.addVertex(mat, (float) px, (float) py, 0f).setColor(r, g, b, a);
        }
        flushAll();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int argbColor) {
        // Axis-aligned lines go to hLine or vLine, which draw one-unit-thick rectangles that
        // include both endpoints.
        if (x1 == x2) {
            vLine(x1, y1, y2, argbColor);
            return;
        }
        if (y1 == y2) {
            hLine(x1, x2, y1, argbColor);
            return;
        }
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 1f) return;

        // Unit normal of the line scaled to 0.5, so the quad spans half a unit on each side: (0,0)
        // to (3,4) gives len 5, px=-0.4, py=0.3.
        float px = -dy / len * 0.5f;
        float py = dx / len * 0.5f;

        float a = ((argbColor >> 24) & 0xFF) / 255.0f;
        float r = ((argbColor >> 16) & 0xFF) / 255.0f;
        float g = ((argbColor >> 8) & 0xFF) / 255.0f;
        float b = (argbColor & 0xFF) / 255.0f;
        Matrix4f mat = poseStack.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(GUI_FLAT);
        consumer.addVertex(mat, x1 + px, y1 + py, 0).setColor(r, g, b, a);
        consumer.addVertex(mat, x2 + px, y2 + py, 0).setColor(r, g, b, a);
        consumer.addVertex(mat, x2 - px, y2 - py, 0).setColor(r, g, b, a);
        // Unlike the other shapes, this quad is not flushed here; it stays queued until a later
        // flush or batch end.
        consumer.addVertex(mat, x1 - px, y1 - py, 0).setColor(r, g, b, a);
    }

    @Override
    public void drawCircle(int cx, int cy, int radius, int argbColor) {
        if (radius <= 0) return;

        // The fallback draws the outline as a ring of short quads, one per chord of the circle,
        // each one unit thick.
        if (IrisCompat.isShaderPackInUse() || ModernDrawDevice.circleShader == null) {
            float a = ((argbColor >> 24) & 0xFF) / 255.0f;
            float r = ((argbColor >> 16) & 0xFF) / 255.0f;
            float g = ((argbColor >> 8) & 0xFF) / 255.0f;
            float b = (argbColor & 0xFF) / 255.0f;
            Matrix4f mat = poseStack.last().pose();
            VertexConsumer consumer = bufferSource.getBuffer(GUI_FLAT);
            // At least 32 segments, two per unit of radius beyond that: radius 10 gives 32, radius
            // 40 gives 80.
            int segments = Math.max(32, radius * 2);
            for (int i = 0; i < segments; i++) {
                double t1 = 2 * Math.PI * i / segments;
                double t2 = 2 * Math.PI * (i + 1) / segments;
                double x1 = cx + radius * Math.cos(t1), y1 = cy + radius * Math.sin(t1);
                double x2 = cx + radius * Math.cos(t2), y2 = cy + radius * Math.sin(t2);
                double mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
                // (-dy, dx) is perpendicular to the chord from (x1,y1) to (x2,y2) and is
                // normalised below to half a unit.
                double perpX = -(y2 - y1), perpY = (x2 - x1);
                double plen = Math.sqrt(perpX * perpX + perpY * perpY);
                // Chords shorter than half a unit are skipped, so small radii emit no quads:
                // radius 2 with 32 segments gives chords of about 0.39.
                if (plen < 0.5) continue;
                double ppx = perpX / plen * 0.5;
                double ppy = perpY / plen * 0.5;
                consumer.addVertex(mat, (float) (x1 + ppx), (float) (y1 + ppy), 0).setColor(r, g, b, a);
                consumer.addVertex(mat, (float) (x2 + ppx), (float) (y2 + ppy), 0).setColor(r, g, b, a);
                consumer.addVertex(mat, (float) (x2 - ppx), (float) (y2 - ppy), 0).setColor(r, g, b, a);
                consumer.addVertex(mat, (float) (x1 - ppx), (float) (y1 - ppy), 0).setColor(r, g, b, a);
            }
            flushAll();
            return;
        }
        Matrix4f modelView = poseStack.last().pose();
        float a = ((argbColor >> 24) & 0xFF) / 255.0f;
        float r = ((argbColor >> 16) & 0xFF) / 255.0f;
        float g = ((argbColor >> 8) & 0xFF) / 255.0f;
        float b = (argbColor & 0xFF) / 255.0f;

        // The shader path draws one quad covering the bounding square cx±radius, with a line width
        // of 1 and the colour passed as FillColor.
        ModernDrawDevice.circleShader.getUniform("ColorModulator").set(1.0f, 1.0f, 1.0f, 1.0f);
        ModernDrawDevice.circleShader.getUniform("CircleCenter").set(cx, cy);
        ModernDrawDevice.circleShader.getUniform("Radius").set(radius);
        ModernDrawDevice.circleShader.getUniform("LineWidth").set(1.0f);
        ModernDrawDevice.circleShader.getUniform("FillColor").set(r, g, b, a);
        VertexConsumer builder = bufferSource.getBuffer(POS_TEX_CIRCLE);
        builder.addVertex(modelView, cx - radius, cy - radius, 0f).setUv(cx - radius, cy - radius);
        builder.addVertex(modelView, cx - radius, cy + radius, 0f).setUv(cx - radius, cy + radius);
        builder.addVertex(modelView, cx + radius, cy + radius, 0f).setUv(cx + radius, cy + radius);
        builder.addVertex(modelView, cx + radius, cy - radius, 0f).setUv(cx + radius, cy - radius);
        // Flushed for the same reason as the rounded rectangle: the circle uniforms are shared and
        // the next call replaces them.
        flushAll();
    }

    @Override
    public void hLine(int x1, int x2, int y, int argbColor) {
        int min = Math.min(x1, x2);
        // Both endpoints are inclusive: x1=5, x2=2 gives a rectangle from 2 with width 4, covering
        // 2 through 5.
        fillRect(min, y, Math.max(x1, x2) - min + 1, 1, argbColor);
    }

    @Override
    public void vLine(int x, int y1, int y2, int argbColor) {
        int min = Math.min(y1, y2);
        // Same inclusive span as hLine, along y.
        fillRect(x, min, 1, Math.max(y1, y2) - min + 1, argbColor);
    }

    @Override
    public void drawText(String text, int x, int y, int argbColor, boolean shadow) {
        // Background colour 0 and the packed full-bright light value, so text is not darkened by
        // world light; the glyphs are queued and not flushed here.
        font.drawInBatch(text, x, y, argbColor, shadow,
                poseStack.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    @Override
    public void drawText(Component text, int x, int y, int argbColor, boolean shadow) {
        font.drawInBatch(text, x, y, argbColor, shadow,
                poseStack.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    @Override
    public void drawCenteredText(String text, int x, int y, int argbColor) {
        // Centres by half the measured width with integer division: a width of 17 starts the text
        // 8 units left of x.
        drawText(text, x - font.width(text) / 2, y, argbColor, false);
    }

    @Override
    public void drawCenteredText(Component text, int x, int y, int argbColor) {
        drawText(text, x - font.width(text) / 2, y, argbColor, false);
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
    public void drawTexture(String texturePath, int x, int y, int w, int h,
                            int u, int v, int texW, int texH) {
        // Draws at depth 0 through the full overload.
        drawTexture(texturePath, x, y, 0, w, h, u, v, texW, texH);
    }

    @Override
    public void drawTexture(String texturePath, int x, int y, int z, int w, int h,
                            int u, int v, int texW, int texH) {
        if (w <= 0 || h <= 0) return;

        Matrix4f mat = poseStack.last().pose();
        // The path is parsed as a ResourceLocation, which throws for invalid characters before
        // anything is queued.
        RenderSystem.setShaderTexture(0, ResourceLocation.parse(texturePath));
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        VertexConsumer consumer = bufferSource.getBuffer(POS_TEX);
        // UVs are pixel offsets divided by the texture size: u=16, w=16, texW=64 gives u from 0.25
        // to 0.5.
        consumer.addVertex(mat, x, y, z).setUv((float) u / texW, (float) v / texH);
        consumer.addVertex(mat, x, y + h, z).setUv((float) u / texW, (float) (v + h) / texH);
        consumer.addVertex(mat, x + w, y + h, z).setUv((float) (u + w) / texW, (float) (v + h) / texH);
        consumer.addVertex(mat, x + w, y, z).setUv((float) (u + w) / texW, (float) v / texH);
        flushAll();
    }

    @Override
    public void renderItemStack(Object itemStack, int x, int y) {
        // Anything other than a non-empty ItemStack is ignored, so callers may pass any object.
        if (!(itemStack instanceof ItemStack stack) || stack.isEmpty()) return;
        this.poseStack.pushPose();
        // Moves to the centre of a 16×16 slot; the negative y scale flips the model so its up
        // matches smaller GUI y, and the tiny z scale flattens its depth.
        this.poseStack.translate(x + 8, y + 8, 0);
        this.poseStack.scale(16, -16, 0.01f);

        // Saves the current two light directions so they can be put back after the item is lit
        // from lightDir.
        Vector3f[] ori = RenderSystem.shaderLightDirections.clone();
        RenderSystem.setupLevelDiffuseLighting(new Vector3f(), this.lightDir);
        try {
            Minecraft mc = Minecraft.getInstance();
            mc.getItemRenderer().renderStatic(
                    stack, ItemDisplayContext.GUI, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, this.poseStack,
                    this.bufferSource, mc.level, 0);
            flushAll();
            RenderSystem.setupLevelDiffuseLighting(ori[0], ori[1]);
        } catch (Exception ignored) {

        }
        this.poseStack.popPose();
    }

    @Override
    public void renderItemDecorations(Object itemStack, int x, int y) {
        if (!(itemStack instanceof ItemStack stack) || stack.isEmpty()) return;
        // A count is shown only when it is not 1 and is right-aligned to x+17: "64" with width 11
        // starts at x+6.
        if (stack.getCount() != 1) {
            String countStr = String.valueOf(stack.getCount());
            this.font.drawInBatch(countStr, x + 17 - this.font.width(countStr), y + 9, 0xFFFFFF, true,
                    this.poseStack.last().pose(), this.bufferSource, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        }

        // 耐久条
        if (stack.isDamaged()) {
            int maxDmg = stack.getMaxDamage();
            int curDmg = stack.getDamageValue();
            // Bar length shrinks with damage: max 100, damage 25 gives 13 - 3.25 = 9.75, rounded
            // to 10.
            int barLen = Math.round(13.0F - (float) curDmg / maxDmg * 13.0F);
            int barX = x + 2;
            int barY = y + 13;

            // A black 13×2 strip is drawn first, then the coloured one-unit-high bar over its top
            // row.
            this.fillRect(barX, barY, 13, 2, 0xFF000000);
            // Damage scaled to 0..255 with integer division: 25 of 100 gives 63, which is not
            // below 52, so the bar is red.
            int color = curDmg * 255 / maxDmg < 52 ? 0xFF00FF00 : 0xFFFF0000;
            this.fillRect(barX, barY, barLen, 1, color);
        }
    }

    @Override
    public void renderTooltip(WidgetTooltip tip, int mouseX, int mouseY) {
        // The z offset is popped after the tooltip is drawn, so it doesn't stay on the pose stack.
        this.poseStack.pushPose();
        // Lifts the tooltip 0.2 along z so its quads are not on the z=0 plane used by the other
        // drawing.
        this.poseStack.translate(0, 0, 0.2f);
        switch (tip.getTooltipType()) {
            case VANILLA_COMPONENT -> renderTooltipInner(
                    this.font,
                    Collections.singletonList(tip.cast(Component.class)),
                    mouseX, mouseY);
            case VANILLA_LIST_COMPONENT -> renderTooltipInner(
                    this.font,
                    tip.cast(ListComponent.class).components(),
                    mouseX, mouseY);
            case VANILLA_ITEM_STACK -> renderTooltipInner(
                    this.font,
                    Screen.getTooltipFromItem(Minecraft.getInstance(), tip.cast(ItemStack.class)),
                    mouseX, mouseY);
            // Any other tooltip type draws nothing but still pops the pose pushed above.
            default -> {
            }
        }
        this.poseStack.popPose();
    }

    private void renderTooltipInner(Font font, List<Component> tooltips, int mouseX, int mouseY) {
        // Margins in the order left, top, right, bottom; the box starts 5 right of the mouse and
        // 15 above it.
        var margin = new int[]{5, 5, 5, 5};
        int x = mouseX + margin[0];
        int y = mouseY - margin[1] - 10;
        int w = 0;
        int h = margin[1] + margin[3];
        for (var tooltip : tooltips) {
            w = Math.max(w, font.width(tooltip));
            h += font.lineHeight;
        }
        // Width is the widest line plus both side margins: two lines, widest 40, lineHeight 9 give
        // w=50 and h=28.
        w += margin[0] + margin[2];
        // Only the right and bottom edges are clamped, to 256 units, by moving the box left or up.
        if (x + w > 256) x = 256 - w;
        if (y + h > 256) y = 256 - h;

        // fillRoundRect clamps the radius of 5 again and falls back to a square box when the
        // rounded shader is unavailable.
        fillRoundRect(x, y, w, h, 5, 0xFF000000);

        // Text starts inside the left and top margins and moves down one line height per entry.
        x += margin[0];
        y += margin[1];

        for (var tooltip : tooltips) {
            drawText(tooltip, x, y, 0xFFFFFFFF, false);
            y += font.lineHeight;
        }
    }

    @Override
    public void enableScissor(int x, int y, int w, int h) {
        // The clip rectangle is drawn into the stencil by a callback; the manager decides when
        // that callback runs.
        stencilLayerManager.enableStencil(() -> drawStencilRect(x, y, w, h));
    }

    @Override
    public void disableScissor() {
        // Pairs with enableScissor or enableRoundClip; each enable should be matched by one
        // disable.
        stencilLayerManager.disableStencil();
    }

    private void drawStencilRect(int x, int y, int w, int h) {
        renderStencilQuad(x, y, w, h);
    }

    @Override
    public void enableRoundClip(int x, int y, int w, int h, int radius) {
        // A bad size or radius falls back to a rectangular clip instead of doing nothing.
        if (w <= 0 || h <= 0 || radius <= 0) {
            enableScissor(x, y, w, h);
            return;
        }
        // Float division then truncation: w=15, h=10, radius 8 gives min(8, 5.0) = 5.
        final int r = (int) Math.min(radius, Math.min(w / 2.0f, h / 2.0f));
        if (r <= 0) {
            enableScissor(x, y, w, h);
            return;
        }
        // The mask is an opaque white rounded fill, so where fillRoundRect falls back to a square
        // rectangle the clip becomes rectangular too.
        stencilLayerManager.enableStencil(() -> fillRoundRect(x, y, w, h, r, 0xFFFFFFFF));
    }

    private void flushAll() {
        // Ends the batch of Minecraft's shared buffer source, which is not necessarily the
        // bufferSource passed to the constructor.
        MultiBufferSource.BufferSource sharedSource = Minecraft.getInstance().renderBuffers().bufferSource();
        sharedSource.endBatch();
    }

    @Override
    public void pushTransform() {
        // Pushes on the caller's own pose stack, so each push must be matched by popTransform
        // before control returns to the caller.
        this.poseStack.pushPose();
    }

    @Override
    public void popTransform() {
        this.poseStack.popPose();
    }

    @Override
    public void translate(int x, int y) {
        // Depth is left unchanged; only x and y move.
        this.poseStack.translate(x, y, 0);
    }

    @Override
    public void scale(float sx, float sy) {
        // z is scaled by 1 so depth offsets such as the tooltip's 0.2 keep their size.
        this.poseStack.scale(sx, sy, 1.0f);
    }

    @Override
    public void mulPose(Matrix4f matrix) {
        this.poseStack.mulPose(matrix);
    }

    @Override
    public void mulPose(Quaternionf quaternion) {
        this.poseStack.mulPose(quaternion);
    }
}
