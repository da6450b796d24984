/*
 * Draws a soft shadow by stacking translucent copies of the widget's rectangle at growing diagonal
 * offsets around a shifted origin, fading outward. It also reports the enlarged bounds that this
 * shadow covers.
 */
package com.github.zenbetro.qtcraft_api.core.effect;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * QGraphicsDropShadowEffect — 投影效果，为 QWidget 添加可配置的模糊偏移阴影。
 *
 * <p>通过在 widget 后面绘制多层偏移矩形模拟模糊投影效果。</p>
 */
@SuppressWarnings("unused")
public class QGraphicsDropShadowEffect extends QGraphicsEffect {

    private int blurRadius = 6;
    private int xOffset = 5;
    private int yOffset = 5;
    private QColor color = new QColor(160, 80, 0, 0);

    public QGraphicsDropShadowEffect() {}

    public int blurRadius() { return blurRadius; }
    /**
     * Negative radii are clamped to 0.
     */
    public void setBlurRadius(int r) { this.blurRadius = Math.max(0, r); }

    public int xOffset() { return xOffset; }
    public void setXOffset(int o) { this.xOffset = o; }

    public int yOffset() { return yOffset; }
    public void setYOffset(int o) { this.yOffset = o; }

    public QColor color() { return color; }
    public void setColor(QColor c) { this.color = c; }

    @Override
    public QRect boundingRectFor(QRect source) {
        // The shadow rectangle grows by blurRadius on each side: source (10, 10, 100, 50) with
        // both offsets 5 and radius 6 gives (9, 9, 112, 62).
        int extra = blurRadius;
        return new QRect(
                source.x() + xOffset - extra,
                source.y() + yOffset - extra,
                source.width() + 2 * extra,
                source.height() + 2 * extra);
    }

    @Override
    public void draw(QPainter painter, QWidget widget) {
        int w = widget.width();
        int h = widget.height();
        if (w <= 0 || h <= 0) return;

        int sx = xOffset;
        int sy = yOffset;
        int br = blurRadius;

        // Uses one pass per radius unit, capped at 8; a radius of 0 still gives one pass at offset
        // 0 with full alpha.
        int passes = Math.max(1, Math.min(br, 8));
        // Clips to the same area that boundingRectFor describes, relative to the widget's origin.
        painter.enableClip(sx - br, sy - br, w + 2 * br, h + 2 * br);
        for (int i = 0; i < passes; i++) {
            // 偏移量从 0 线性增长到 blurRadius
            float t = passes > 1 ? (float) i / (passes - 1) : 0.0f;
            // With radius 6, the six passes use offsets 0, 1, 2, 4, 5 and 6.
            int off = Math.round(t * br);
            // 外层线性减淡
            float alphaFrac = (1.0f - t * 0.6f) / (passes * 0.5f + 0.5f);
            QColor c = color.withAlpha(Math.round(color.alpha() * alphaFrac));
            painter.fillRect(sx + off, sy + off, w, h, c);
            // Passes with a non-zero offset paint four diagonal copies, while the first pass
            // paints one, so the centre copy is not doubled.
            if (off > 0) {
                painter.fillRect(sx - off, sy + off, w, h, c);
                painter.fillRect(sx + off, sy - off, w, h, c);
                painter.fillRect(sx - off, sy - off, w, h, c);
            }
        }
        painter.disableClip();
    }
}
