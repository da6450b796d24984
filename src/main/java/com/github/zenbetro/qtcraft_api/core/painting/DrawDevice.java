/*
 * Defines the drawing back end that QPainter forwards its calls to. QPainter has already applied
 * its global alpha to every color argument, which arrives as a packed ARGB int. QPainter calls
 * pushTransform before it saves its offset and popTransform before it restores one, and it adds
 * every translate to that offset.
 */
package com.github.zenbetro.qtcraft_api.core.painting;

import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Qt-style drawing device interface.
 *
 * <p>This interface defines the drawing operations that {@link QPainter}
 * forwards its calls to.
 */
public interface DrawDevice {

    // ==================== Rectangle drawing ====================

    void fillRect(int x, int y, int w, int h, int argb);
    void fillRoundRect(int x, int y, int w, int h, float radius, int argb);
    void drawRoundRect(int x, int y, int w, int h, float radius, float borderWidth, int argb);
    /**
     * QPainter passes the start and end colors of a QLinearGradient here, with horizontal taken
     * from its isHorizontal check.
     */
    void fillGradientRect(int x, int y, int w, int h, int startArgb, int endArgb, boolean horizontal);
    void fillSector(int cx, int cy, int radius, double startAngle, double endAngle, int argb);
    void drawLine(int x1, int y1, int x2, int y2, int argb);
    void drawCircle(int cx, int cy, int radius, int argb);

    // ==================== Line drawing ====================

    void hLine(int x1, int x2, int y, int argb);
    /**
     * Both end coordinates are inclusive: QPainter.drawRect with x=5 and w=10 draws hLine(5, 14,
     * ...), and vLine edges the same way.
     */
    void vLine(int x, int y1, int y2, int argb);

    // ==================== Text ====================

    void drawText(String text, int x, int y, int argb, boolean shadow);
    void drawText(Component text, int x, int y, int argb, boolean shadow);
    void drawCenteredText(String text, int x, int y, int argb);
    void drawCenteredText(Component text, int x, int y, int argb);
    /**
     * QPainter.drawRichText advances the pen by this width after each segment, so it must match
     * what drawText renders.
     */
    int textWidth(String text);
    int textWidth(Component text);
    int textHeight();

    // ==================== Texture ====================

    void drawTexture(String texturePath, int x, int y, int w, int h, int u, int v, int texWidth, int texHeight);
    /**
     * QPainter passes z = 0 here for whole-texture and rectangle-based draws, and uses the
     * overload without z for explicit u/v draws.
     */
    void drawTexture(String texturePath, int x, int y, int z, int w, int h, int u, int v, int texWidth, int texHeight);

    // ==================== Clipping ====================

    void enableScissor(int x, int y, int w, int h);
    void disableScissor();
    void enableRoundClip(int x, int y, int w, int h, int radius);

    // ==================== Item ====================

    void renderItemStack(Object itemStack, int x, int y);
    /**
     * Item stacks pass through QPainter as Object, unchanged.
     */
    void renderItemDecorations(Object itemStack, int x, int y);

    // ==================== Tooltip ====================

    void renderTooltip(WidgetTooltip tip, int screenMouseX, int screenMouseY);

    // ==================== Transform ====================

    void pushTransform();
    /**
     * Must pair with pushTransform, because QPainter pops its saved offset right after this call.
     */
    void popTransform();
    void translate(int x, int y);
    void scale(float sx, float sy);

    /** Multiply the current transform by the given matrix. */
    void mulPose(Matrix4f matrix);

    /** Apply a quaternion rotation to the current transform. */
    void mulPose(Quaternionf quaternion);
}
