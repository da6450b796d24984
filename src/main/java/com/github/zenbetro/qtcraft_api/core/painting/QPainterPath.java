/*
 * Records a vector path as an ordered list of commands, and this class does not rasterize them
 * itself. moveTo sets both the subpath start and the current point, the other drawing commands
 * move the current point, and closePath returns it to the start. addRect and addEllipse are built
 * only from these primitive calls. QPainter reads elements() and flattens them into polyline
 * points, turning each Close into a path break.
 */
package com.github.zenbetro.qtcraft_api.core.painting;

import java.util.ArrayList;
import java.util.List;

/**
 * Qt-style vector path (subset of QPainterPath).
 *
 * <p>Supports moveTo, lineTo, quadTo, cubicTo, and closePath.
 * Use {@link QPainter#strokePath(QPainterPath, float)} or
 * {@link QPainter#fillPath(QPainterPath, QColor)} to render.
 *
 * <p>Usage:
 * <pre>{@code
 * QPainterPath path = new QPainterPath();
 * path.moveTo(10, 10);
 * path.lineTo(100, 100);
 * path.quadTo(150, 50, 200, 100);
 * path.closePath();
 * painter.strokePath(path, 2.0f);
 * }</pre>
 */
public class QPainterPath {

    public enum ElementType {
        MoveTo, LineTo, QuadTo, CubicTo, Close
    }

    public static class Element {
        public final ElementType type;
        public final float x1, y1, x2, y2, x3, y3;

        /**
         * How many coordinates are used depends on the type: MoveTo and LineTo use two, QuadTo
         * uses four (control point, then end point), CubicTo uses six, and Close uses none.
         * Missing coordinates default to 0, and any beyond six are ignored.
         */
        public Element(ElementType type, float... coords) {
            this.type = type;
            this.x1 = coords.length > 0 ? coords[0] : 0;
            this.y1 = coords.length > 1 ? coords[1] : 0;
            this.x2 = coords.length > 2 ? coords[2] : 0;
            this.y2 = coords.length > 3 ? coords[3] : 0;
            this.x3 = coords.length > 4 ? coords[4] : 0;
            this.y3 = coords.length > 5 ? coords[5] : 0;
        }
    }

    private final List<Element> elements = new ArrayList<>();
    private float currentX, currentY;
    private float startX, startY;

    public void moveTo(float x, float y) {
        elements.add(new Element(ElementType.MoveTo, x, y));
        startX = x; currentX = x;
        startY = y; currentY = y;
    }

    public void lineTo(float x, float y) {
        elements.add(new Element(ElementType.LineTo, x, y));
        currentX = x; currentY = y;
    }

    /**
     * The curve begins at the previous point. QPainter's flattener starts its pen at (0,0), so a
     * quadTo with no earlier command begins at the origin.
     */
    public void quadTo(float cx, float cy, float x, float y) {
        elements.add(new Element(ElementType.QuadTo, cx, cy, x, y));
        currentX = x; currentY = y;
    }

    public void cubicTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
        elements.add(new Element(ElementType.CubicTo, c1x, c1y, c2x, c2y, x, y));
        currentX = x; currentY = y;
    }

    public void closePath() {
        elements.add(new Element(ElementType.Close));
        currentX = startX; currentY = startY;
    }

    /** Add a rectangle path. */
    public void addRect(float x, float y, float w, float h) {
        // addRect(0, 0, 10, 5) records (0,0), (10,0), (10,5), (0,5), then Close, which makes the
        // flattener add (0,0) again.
        moveTo(x, y);
        lineTo(x + w, y);
        lineTo(x + w, y + h);
        lineTo(x, y + h);
        closePath();
    }

    /** Add an ellipse path (approximated by Bézier curves). */
    public void addEllipse(float cx, float cy, float rx, float ry) {
        // Each quarter arc is a cubic whose control points sit k times the radius from its end
        // points. With rx = 10, ox is about 5.52. The arcs run from the left point through the
        // top, right and bottom points and back to the left.
        float k = 0.5522848f; // Bézier circle constant
        float ox = rx * k;
        float oy = ry * k;
        moveTo(cx - rx, cy);
        cubicTo(cx - rx, cy - oy, cx - ox, cy - ry, cx, cy - ry);
        cubicTo(cx + ox, cy - ry, cx + rx, cy - oy, cx + rx, cy);
        cubicTo(cx + rx, cy + oy, cx + ox, cy + ry, cx, cy + ry);
        cubicTo(cx - ox, cy + ry, cx - rx, cy + oy, cx - rx, cy);
        closePath();
    }

    /**
     * Returns the backing list itself, so later commands show up in it.
     */
    public List<Element> elements() {
        return elements;
    }

    /**
     * QPainter's strokePath and fillPath return early when this is true.
     */
    public boolean isEmpty() {
        return elements.isEmpty();
    }
}
