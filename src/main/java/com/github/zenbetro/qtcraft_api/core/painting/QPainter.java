package com.github.zenbetro.qtcraft_api.core.painting;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Qt-style drawing API wrapping a {@link DrawDevice}.
 *
 * <p>All drawing goes through the {@link DrawDevice} interface.
 *
 * <p>The painter adds value on top of raw draw calls:
 * <ul>
 * <li>Current color state ({@link #setColor(QColor)})
 * <li>Offset tracking across {@link #push()} / {@link #pop()}
 * <li>{@link #strokePath} and {@link #fillPath} for QPainterPath rendering
 * </ul>
 *
 * @see DrawDevice
 */
public class QPainter {

    private final DrawDevice device;
    private QColor color = QColor.WHITE;
    /**
     * Kept in [0, 1] by setGlobalAlpha and applied to every color before it reaches the device.
     */
    private float globalAlpha = 1.0f;
    /** Accumulated translation offsets. */
    private int offsetX, offsetY;
    /**
     * Each push stores a copy of the offsets, so later translates cannot alter the saved values.
     */
    private final Deque<int[]> offsetStack = new ArrayDeque<>();

    public QPainter(DrawDevice device) {
        this.device = device;
    }

    /** Return the underlying {@link DrawDevice} for advanced access. */
    public DrawDevice drawDevice() {
        return device;
    }

    // ==================== Color ====================

    public void setColor(QColor color) {
        this.color = color;
    }

    public QColor color() {
        return color;
    }

    public void setGlobalAlpha(float alpha) {
        this.globalAlpha = Math.max(0, Math.min(1, alpha));
    }

    public float globalAlpha() {
        return globalAlpha;
    }

    private int applyAlpha(int argb) {
        // At full opacity the color is returned untouched, so no rounding occurs.
        if (globalAlpha >= 1.0f) return argb;
        // The alpha byte is scaled and truncated: 128 at a global alpha of 0.5 gives 64. The RGB
        // bytes are kept.
        int a = (int) (((argb >> 24) & 0xFF) * globalAlpha);
        return (Math.min(255, a) << 24) | (argb & 0x00FFFFFF);
    }

    private QColor applyAlpha(QColor c) {
        if (globalAlpha >= 1.0f) return c;
        // Applies the same truncating scale as the int overload, but to a QColor.
        return c.withAlpha((int) (c.alpha() * globalAlpha));
    }

    // ==================== Basic Shapes ====================

    public void fillRect(int x, int y, int w, int h) {
        fillRect(x, y, w, h, color);
    }

    public void fillRect(int x, int y, int w, int h, QColor color) {
        device.fillRect(x, y, w, h, applyAlpha(color).argb());
    }

    public void fillRect(QRect rect) {
        fillRect(rect.x(), rect.y(), rect.width(), rect.height(), color);
    }

    public void fillRect(QRect rect, QColor color) {
        fillRect(rect.x(), rect.y(), rect.width(), rect.height(), color);
    }

    /** Fill a rectangle with a gradient (horizontal or vertical). */
    public void fillGradientRect(int x, int y, int w, int h, QColor from, QColor to, boolean horizontal) {
        device.fillGradientRect(x, y, w, h, applyAlpha(from).argb(), applyAlpha(to).argb(), horizontal);
    }

    /** Fill a rectangle with a linear gradient. */
    public void fillRect(int x, int y, int w, int h, QLinearGradient gradient) {
        // The gradient coordinates only choose the axis. The two end colors are sent, each scaled
        // by the global alpha.
        boolean horizontal = gradient.isHorizontal();
        device.fillGradientRect(x, y, w, h,
                applyAlpha(gradient.startColor()).argb(), applyAlpha(gradient.endColor()).argb(), horizontal);
    }

    /** Fill a rectangle with a radial gradient (approximated by center color). */
    public void fillRect(int x, int y, int w, int h, QRadialGradient gradient) {
        device.fillRect(x, y, w, h, applyAlpha(gradient.centerColor()).argb());
    }

    /** Fill a rounded rectangle with the current color. */
    public void fillRoundRect(int x, int y, int w, int h, float radius) {
        device.fillRoundRect(x, y, w, h, radius, applyAlpha(color).argb());
    }

    /** Fill a rounded rectangle with the specified fill color. */
    public void fillRoundRect(int x, int y, int w, int h, float radius, QColor fillColor) {
        device.fillRoundRect(x, y, w, h, radius, applyAlpha(fillColor).argb());
    }

    /** Fill a pie sector with the current color. */
    public void fillSector(int cx, int cy, int radius, double startAngle, double endAngle) {
        device.fillSector(cx, cy, radius, startAngle, endAngle, applyAlpha(color).argb());
    }

    /** Draw a line from (x1,y1) to (x2,y2) with the current color. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        device.drawLine(x1, y1, x2, y2, applyAlpha(color).argb());
    }

    /** Draw a line with the specified color. */
    public void drawLine(int x1, int y1, int x2, int y2, QColor color) {
        device.drawLine(x1, y1, x2, y2, applyAlpha(color).argb());
    }

    /** Draw a circle outline with the current color. */
    public void drawCircle(int cx, int cy, int radius) {
        device.drawCircle(cx, cy, radius, applyAlpha(color).argb());
    }

    /** Draw a circle outline with the specified color. */
    public void drawCircle(int cx, int cy, int radius, QColor color) {
        device.drawCircle(cx, cy, radius, applyAlpha(color).argb());
    }

    /** Fill a pie sector with the specified color. */
    public void fillSector(int cx, int cy, int radius, double startAngle, double endAngle, QColor color) {
        device.fillSector(cx, cy, radius, startAngle, endAngle, applyAlpha(color).argb());
    }

    /** Draw a rounded rectangle outline. */
    public void drawRoundRect(int x, int y, int w, int h, int radius, float borderWidth) {
        // The int radius widens to the device's float radius.
        device.drawRoundRect(x, y, w, h, radius, borderWidth, applyAlpha(color).argb());
    }

    /** Draw a rounded rectangle outline with the specified border color. */
    public void drawRoundRect(int x, int y, int w, int h, int radius, float borderWidth, QColor borderColor) {
        device.drawRoundRect(x, y, w, h, radius, borderWidth, applyAlpha(borderColor).argb());
    }

    /** Draw a rectangle outline (1px stroke) with the current color. */
    public void drawRect(int x, int y, int w, int h) {
        drawRect(x, y, w, h, color);
    }

    /** Draw a rectangle outline (1px stroke) with the specified border color. */
    public void drawRect(int x, int y, int w, int h, QColor borderColor) {
        // The global alpha is applied once and the result is shared by all four edges.
        int c = applyAlpha(borderColor).argb();
        // Draws four 1px lines with inclusive ends. With x = 0 and w = 10, the top edge covers
        // pixels 0 through 9.
        device.hLine(x, x + w - 1, y, c);
        device.hLine(x, x + w - 1, y + h - 1, c);
        device.vLine(x, y, y + h - 1, c);
        device.vLine(x + w - 1, y, y + h - 1, c);
    }

    /** Draw a rectangle outline (1px stroke) with the current color. */
    public void drawRect(QRect rect) {
        drawRect(rect.x(), rect.y(), rect.width(), rect.height(), color);
    }

    /** Draw a rectangle outline (1px stroke) with the specified border color. */
    public void drawRect(QRect rect, QColor borderColor) {
        drawRect(rect.x(), rect.y(), rect.width(), rect.height(), borderColor);
    }

    // ==================== Text ====================

    public void drawText(String text, int x, int y) {
        // Text is skipped entirely at zero global alpha, whereas shapes are still sent with alpha
        // 0.
        if (globalAlpha <= 0.0f) return;
        device.drawText(text, x, y, applyAlpha(color).argb(), false);
    }

    public void drawText(String text, int x, int y, boolean shadow) {
        if (globalAlpha <= 0.0f) return;
        device.drawText(text, x, y, applyAlpha(color).argb(), shadow);
    }

    public void drawText(Component text, int x, int y) {
        if (globalAlpha <= 0.0f) return;
        device.drawText(text, x, y, applyAlpha(color).argb(), false);
    }

    public void drawText(Component text, int x, int y, boolean shadow) {
        if (globalAlpha <= 0.0f) return;
        device.drawText(text, x, y, applyAlpha(color).argb(), shadow);
    }

    public void drawCenteredText(String text, int cx, int y) {
        if (globalAlpha <= 0.0f) return;
        device.drawCenteredText(text, cx, y, applyAlpha(color).argb());
    }

    public void drawCenteredText(Component text, int cx, int y) {
        if (globalAlpha <= 0.0f) return;
        device.drawCenteredText(text, cx, y, applyAlpha(color).argb());
    }

    public int textWidth(String text) {
        return device.textWidth(text);
    }

    public int textWidth(Component text) {
        return device.textWidth(text);
    }

    public int textHeight() {
        return device.textHeight();
    }

    // ==================== Rich Text ====================

    /** Draw rich text at (x, y) — each segment uses its own color. */
    public void drawRichText(QRichText richText, int x, int y) {
        if (globalAlpha <= 0.0f) return;
        // Segments are laid out left to right. Each one starts where the measured width of the
        // previous one ended. The painter's own color is not used here.
        int cx = x;
        for (QRichText.Segment seg : richText.segments()) {
            device.drawText(seg.text, cx, y, applyAlpha(seg.color).argb(), false);
            cx += device.textWidth(seg.text);
        }
    }

    /** Calculate the total width of rich text. */
    public int richTextWidth(QRichText richText) {
        // Sums the same per-segment widths that drawRichText advances by, so the two always agree.
        int w = 0;
        for (QRichText.Segment seg : richText.segments())
            w += device.textWidth(seg.text);
        return w;
    }

    // ==================== Texture ====================

    public void drawTexture(String texturePath, int x, int y, int width, int height) {
        // The whole texture is assumed to match the drawn size, so u and v are 0 and texels map
        // 1:1 at z = 0.
        device.drawTexture(texturePath, x, y, 0, width, height, 0, 0, width, height);
    }

    public void drawTexture(String texturePath, int x, int y, int width, int height,
                            int u, int v, int texWidth, int texHeight) {
        device.drawTexture(texturePath, x, y, width, height, u, v, texWidth, texHeight);
    }

    public void drawTexture(String texturePath,
                            QRect destRect,
                            QRect srcRect,
                            int texWidth, int texHeight) {
        // Only the origin of srcRect is used, as u and v. The sampled region takes its size from
        // destRect.
        device.drawTexture(texturePath, destRect.x(), destRect.y(), 0,
                destRect.width(), destRect.height(),
                srcRect.x(), srcRect.y(), texWidth, texHeight);
    }

    // ==================== Item Rendering ====================

    /** Render an item stack at (x, y). */
    public void renderItemStack(Object itemStack, int x, int y) {
        device.renderItemStack(itemStack, x, y);
    }

    /** Render item decorations for an item stack at (x, y). */
    public void renderItemDecorations(Object itemStack, int x, int y) {
        device.renderItemDecorations(itemStack, x, y);
    }

    // ==================== Clipping ====================

    public void enableClip(int x, int y, int width, int height) {
        device.enableScissor(x, y, width, height);
    }

    public void disableClip() {
        device.disableScissor();
    }

    public void enableClip(QRect rect) {
        enableClip(rect.x(), rect.y(), rect.width(), rect.height());
    }

    /** Enable rounded clip region. */
    public void enableRoundClip(int x, int y, int w, int h, int radius) {
        device.enableRoundClip(x, y, w, h, radius);
    }

    // ==================== Transform ====================

    public void translate(int x, int y) {
        // The device transform and the offset counters are updated together so the two stay in
        // step.
        device.translate(x, y);
        offsetX += x;
        offsetY += y;
    }

    public void scale(float sx, float sy) {
        device.scale(sx, sy);
    }

    public void push() {
        device.pushTransform();
        // The device push comes first, so push and pop nest in the same order on both sides.
        offsetStack.push(new int[]{offsetX, offsetY});
    }

    public void pop() {
        device.popTransform();
        // If the offset stack is empty, the device transform is still popped but the offsets stay
        // as they are.
        if (!offsetStack.isEmpty()) {
            int[] prev = offsetStack.pop();
            offsetX = prev[0];
            offsetY = prev[1];
        }
    }

    // ==================== Tooltip ====================

    public void renderTooltip(WidgetTooltip tip, int screenMouseX, int screenMouseY) {
        device.renderTooltip(tip, screenMouseX, screenMouseY);
    }

    // ==================== QPainterPath ====================

    /** Stroke a QPainterPath as 1px line segments with the current color (lineWidth is not used). */
    public void strokePath(QPainterPath path, float lineWidth) {
        // An empty path draws nothing and is never flattened.
        if (path.isEmpty()) return;
        List<float[]> points = flattenPath(path);
        // Connects consecutive points only. A null from Close skips the segments on either side,
        // so separate closed subpaths are not joined.
        for (int i = 0; i < points.size() - 1; i++) {
            float[] a = points.get(i);
            float[] b = points.get(i + 1);
            if (a == null || b == null) continue;
            // Coordinates are truncated to ints, and the line uses the current color with global
            // alpha applied.
            drawLine((int) a[0], (int) a[1], (int) b[0], (int) b[1]);
        }
    }

    /** Fill a QPainterPath, approximated by filling its bounding box. */
    public void fillPath(QPainterPath path, QColor fillColor) {
        if (path.isEmpty()) return;
        List<float[]> points = flattenPath(path);
        if (points.isEmpty()) return;

        // Compute the bounding box of all points, skipping path breaks
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] p : points) {
            if (p == null) continue;
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        // A single point or a flat line gives zero width or height and draws nothing. A list
        // holding only breaks leaves min above max and also returns here.
        if (maxX <= minX || maxY <= minY) return;

        // Bounds are truncated: points (10.7, 5) and (20.2, 15) fill x = 10, y = 5, w = 9, h = 10.
        fillRect((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY), fillColor);
    }

    /** Flatten a QPainterPath to polyline points. Null entries = path breaks. */
    private List<float[]> flattenPath(QPainterPath path) {
        List<float[]> result = new ArrayList<>();
        // The current point starts at the origin, so a curve before any MoveTo begins from (0, 0).
        float cx = 0, cy = 0;
        float sx = 0, sy = 0;

        for (QPainterPath.Element elem : path.elements()) {
            switch (elem.type) {
                case MoveTo -> {
                    cx = elem.x1; cy = elem.y1;
                    // The subpath start is remembered so Close can return to it.
                    sx = cx; sy = cy;
                    result.add(new float[]{cx, cy});
                }
                case LineTo -> {
                    result.add(new float[]{elem.x1, elem.y1});
                    cx = elem.x1; cy = elem.y1;
                }
                case QuadTo -> {
                    // Flatten quadratic Bézier to line segments
                    result.addAll(flattenQuad(cx, cy, elem.x1, elem.y1, elem.x2, elem.y2));
                    cx = elem.x2; cy = elem.y2;
                }
                case CubicTo -> {
                    // Flatten cubic Bézier to line segments
                    result.addAll(flattenCubic(cx, cy, elem.x1, elem.y1, elem.x2, elem.y2, elem.x3, elem.y3));
                    cx = elem.x3; cy = elem.y3;
                }
                case Close -> {
                    // The closing point is added only when the pen is not already at the start,
                    // which avoids a zero-length segment.
                    if (cx != sx || cy != sy) result.add(new float[]{sx, sy});
                    result.add(null); // path break
                    // The pen is back at the subpath start, where a following curve begins.
                    cx = sx; cy = sy;
                }
            }
        }
        return result;
    }

    private List<float[]> flattenQuad(float x0, float y0, float cx, float cy, float x1, float y1) {
        List<float[]> pts = new ArrayList<>();
        // Step count is at least 4, otherwise one step per 4 units of the endpoints' Manhattan
        // distance. (0,0) to (100,20) gives 30 steps. The control point does not affect the count,
        // and the start point is omitted because the previous element already emitted it.
        int steps = Math.max(4, (int)(Math.abs(x1 - x0) + Math.abs(y1 - y0)) / 4);
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            float inv = 1 - t;
            float x = inv * inv * x0 + 2 * inv * t * cx + t * t * x1;
            float y = inv * inv * y0 + 2 * inv * t * cy + t * t * y1;
            pts.add(new float[]{x, y});
        }
        return pts;
    }

    private List<float[]> flattenCubic(float x0, float y0, float c1x, float c1y, float c2x, float c2y, float x1, float y1) {
        List<float[]> pts = new ArrayList<>();
        // Uses the same step rule as flattenQuad. A quarter of an ellipse with radius 50 spans 100
        // units and gives 25 steps.
        int steps = Math.max(4, (int)(Math.abs(x1 - x0) + Math.abs(y1 - y0)) / 4);
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            float inv = 1 - t;
            float inv2 = inv * inv;
            float t2 = t * t;
            float x = inv2 * inv * x0 + 3 * inv2 * t * c1x + 3 * inv * t2 * c2x + t2 * t * x1;
            float y = inv2 * inv * y0 + 3 * inv2 * t * c1y + 3 * inv * t2 * c2y + t2 * t * y1;
            pts.add(new float[]{x, y});
        }
        return pts;
    }
}
