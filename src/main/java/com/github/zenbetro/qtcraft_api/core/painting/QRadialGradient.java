/*
 * Holds a center color, an outer color, a center and a radius. QPainter fills with only
 * centerColor, as a solid rectangle.
 */
package com.github.zenbetro.qtcraft_api.core.painting;

/**
 * Qt-style radial gradient descriptor.
 */
public class QRadialGradient {
    private QColor centerColor = QColor.WHITE;
    private QColor outerColor = QColor.BLACK;
    private float centerX, centerY, radius;

    public QRadialGradient() {
    }

    public QRadialGradient(float cx, float cy, float radius) {
        this.centerX = cx;
        this.centerY = cy;
        this.radius = radius;
    }

    /**
     * Only positions at or below 0 and at or above 1 are stored, so setColorAt(0.5, c) changes
     * nothing.
     */
    public void setColorAt(float position, QColor color) {
        if (position <= 0)
            centerColor = color;
        else if (position >= 1)
            outerColor = color;
    }

    public QColor centerColor() {
        return centerColor;
    }

    public QColor outerColor() {
        return outerColor;
    }

    public float centerX() {
        return centerX;
    }

    public float centerY() {
        return centerY;
    }

    public float radius() {
        return radius;
    }
}
