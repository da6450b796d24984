package com.github.zenbetro.qtcraft_api.core.geometry;

/**
 * 不可变的整数点。translated 返回新的点，所以共享的 ZERO 不会被改动。
 */
public record QPoint(int x, int y) {
    public static final QPoint ZERO = new QPoint(0, 0);

    /**
     * A new point moved by (dx, dy); this one stays as it is.
     */
    public QPoint translated(int dx, int dy) {
        return new QPoint(x + dx, y + dy);
    }
}
