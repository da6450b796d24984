package com.github.zenbetro.qtcraft_api.core.geometry;

/**
 * 不可变的整数矩形：左上角 (x, y) 加上宽高。
 */
public record QRect(int x, int y, int width, int height) {
    /** The empty rectangle; paintRecursive reads an empty clip as "the whole widget". */
    public static final QRect ZERO = new QRect(0, 0, 0, 0);

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /**
     * Half-open: the left and top edges are inside, the right and bottom edges are not.
     */
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * Moves the left/top edges by dx1/dy1 and the right/bottom edges by dx2/dy2.
     */
    public QRect adjusted(int dx1, int dy1, int dx2, int dy2) {
        return new QRect(x + dx1, y + dy1, width - dx1 + dx2, height - dy1 + dy2);
    }
}
