package com.github.zenbetro.qtcraft_api.core.painting;

/**
 * Qt-style linear gradient descriptor.
 *
 * <p>Usage:
 * <pre>{@code
 * QLinearGradient grad = new QLinearGradient(0, 0, w, 0); // horizontal
 * grad.setColorAt(0, QColor.RED);
 * grad.setColorAt(1, QColor.BLUE);
 * painter.fillRect(x, y, w, h, grad);
 * }</pre>
 */
public class QLinearGradient {
    private QColor startColor = QColor.WHITE;
    private QColor endColor = QColor.BLACK;
    /**
     * The no-arg constructor leaves all four coordinates at 0, so such a gradient reports both
     * horizontal and vertical.
     */
    private float startX, startY, endX, endY;

    // ==================== Constructors ====================

    public QLinearGradient() {
    }

    public QLinearGradient(float x1, float y1, float x2, float y2) {
        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
    }

    // ==================== Gradient API ====================

    public void setColorAt(float position, QColor color) {
        // Only the two end stops are kept. Positions at or below 0 set the start, positions at or
        // above 1 set the end, and anything in between is ignored.
        if (position <= 0)
            startColor = color;
        else if (position >= 1)
            endColor = color;
    }

    public QColor startColor() {
        return startColor;
    }

    public QColor endColor() {
        return endColor;
    }

    public float startX() {
        return startX;
    }

    public float startY() {
        return startY;
    }

    public float endX() {
        return endX;
    }

    public float endY() {
        return endY;
    }

    /** Returns true if the gradient is horizontal (same Y for start and end). */
    public boolean isHorizontal() {
        // Uses a 0.001 tolerance so float endpoints that differ only by rounding still count as
        // level.
        return Math.abs(startY - endY) < 0.001f;
    }

    /** Returns true if the gradient is vertical (same X for start and end). */
    public boolean isVertical() {
        return Math.abs(startX - endX) < 0.001f;
    }
}
