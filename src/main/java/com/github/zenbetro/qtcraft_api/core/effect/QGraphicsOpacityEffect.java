/*
 * Makes a widget's drawing translucent by setting the painter's global alpha; it draws nothing
 * itself.
 */
package com.github.zenbetro.qtcraft_api.core.effect;

import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * QGraphicsOpacityEffect — 透明度效果，使 widget 整体半透明。
 *
 * <p>将绘制器的全局 alpha 设为指定值。</p>
 */
public class QGraphicsOpacityEffect extends QGraphicsEffect {

    private float opacity = 1.0f;

    public QGraphicsOpacityEffect() {}

    public QGraphicsOpacityEffect(float opacity) {
        // Unlike setOpacity, this constructor stores the value without clamping it to 0..1.
        this.opacity = opacity;
    }

    public float opacity() { return opacity; }

    /**
     * Clamps the value to 0..1; for example, 1.5 becomes 1.0 and -0.2 becomes 0.
     */
    public void setOpacity(float o) { this.opacity = Math.max(0.0f, Math.min(1.0f, o)); }

    @Override
    public void draw(QPainter painter, QWidget widget) {
        painter.setGlobalAlpha(opacity);
    }
}
