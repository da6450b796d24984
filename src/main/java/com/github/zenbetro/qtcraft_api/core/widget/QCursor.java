/*
 * Immutable value naming one of eight cursor shapes; the shape is fixed at construction and only
 * read back.
 */
package com.github.zenbetro.qtcraft_api.core.widget;

public class QCursor {
    public enum Shape { Arrow, Cross, Hand, IBeam, Wait, ResizeHorizontal, ResizeVertical, ResizeDiagonal }

    private final Shape shape;

    public QCursor(Shape shape) { this.shape = shape; }
    public Shape shape() { return shape; }
}
