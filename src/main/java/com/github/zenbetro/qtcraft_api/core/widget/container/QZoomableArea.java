/*
 * Shows a set of content widgets through a pannable, zoomable viewport, plus one widget pinned to
 * the bottom edge that ignores that transform. Each content widget is stored as an Entry with a
 * rectangle in content units. Painting translates by the scroll, scales by the zoom, then places
 * each entry at its rectangle. Mouse input is converted back the same way (pixel / zoom + scroll)
 * to find and drive the entry under the cursor, while the floating widget is tested first on press
 * and move. Scroll is re-clamped after every change to zoom, content size, widget size or
 * position.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsEffect;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Viewport container that scales and scrolls its content children.
 * <p>
 * Children here render at scaled pixel coordinates — the canvas scroll
 * offset and zoom transform are applied to all child positions directly.
 * A single floating widget is pinned to the bottom edge and is unaffected
 * by the scroll/zoom.
 * <p>
 * Mouse interaction:
 * <ul>
 *   <li>Left-click on a content child forwards the press/release/drag events
 *       to that child in scaled + scroll-adjusted coordinates.</li>
 *   <li>Right-drag pans the viewport.</li>
 *   <li>Scroll-wheel zooms in/out.</li>
 * </ul>
 */
public class QZoomableArea extends QFrame {

    // ── Scroll / zoom state ────────────────────────────────────────────────

    private float zoom = 1f;
    /**
     * Scroll is the content point shown at the viewport's top-left corner, in content units rather
     * than pixels; clampScroll keeps it between 0 and content size minus viewport size.
     */
    private float scrollX = 0, scrollY = 0;
    private float contentWidth = 1000, contentHeight = 1000;
    /**
     * Bounds applied by setZoom and wheelEvent.
     */
    private float minZoom = 0.1f, maxZoom = 10f;

    /**
     * Set on a right press and cleared on a right release; the mouse and scroll values saved at
     * the press are the fixed reference each move is measured from.
     */
    private boolean panning = false;
    private int panStartMouseX, panStartMouseY;
    private float panStartScrollX, panStartScrollY;

    // ── Content children (rendered at scaled canvas coordinates) ───────────

    private static class Entry {
        /**
         * The widget's own position stays at 0,0; its place on the canvas comes only from cx and
         * cy, which paintEntry and the hit test use instead of the widget's x and y.
         */
        QWidget widget;
        int cx, cy, cw, ch; // content-space coordinates
    }

    /**
     * Insertion order is paint order: later entries draw over earlier ones and, because
     * entryAtContent scans backwards, also win the hit test where rectangles overlap.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Content widget that took the last left press; while set, moves and the left release go to
     * it, and new left presses and right-drag panning are ignored.
     */
    private QWidget grabbedChild;
    private QWidget hoveredChild;

    // ── Floating widget ────────────────────────────────────────────────────

    private QWidget floatingWidget;
    /**
     * Floating descendant that took the last press, receiving moves and the next release in its
     * own coordinates.
     */
    private QWidget floatingGrabbedChild;
    private QWidget floatingHoveredChild;

    // ── Construction ───────────────────────────────────────────────────────

    public QZoomableArea() {
        setShape(Shape.Box);
    }

    // ── Resize: keep floating widget at the bottom edge ────────────────────

    @Override
    protected void resizeEvent(QResizeEvent event) {
        super.resizeEvent(event);
        if (floatingWidget != null && floatingWidget.isVisible()) {
            int fh = floatingWidget.height();
            // Spans the full width and keeps its current height, so its top is height minus its
            // height; e.g. a 300-high area with a 40-high floating widget places it at y 260.
            floatingWidget.setGeometry(0, height() - fh, width(), fh);
        }
        // A new widget size changes how many content units fit in the viewport, which moves the
        // upper scroll limit.
        clampScroll();
    }

    // ── Zoom API ───────────────────────────────────────────────────────────

    public float zoom() { return zoom; }
    public void setZoom(float z) {
        // Clamped into the min/max range, then the scroll is re-clamped because a larger zoom
        // shows fewer content units and allows a larger scroll.
        zoom = Math.max(minZoom, Math.min(maxZoom, z));
        clampScroll();
        update();
    }

    public float minZoom() { return minZoom; }
    /**
     * Only stores the bound; the current zoom is not re-clamped until the next setZoom or wheel
     * step.
     */
    public void setMinZoom(float z) { minZoom = z; }

    public float maxZoom() { return maxZoom; }
    public void setMaxZoom(float z) { maxZoom = z; }

    // ── Scroll API ─────────────────────────────────────────────────────────

    public float scrollX() { return scrollX; }
    public float scrollY() { return scrollY; }

    public float contentWidth() { return contentWidth; }
    public float contentHeight() { return contentHeight; }

    /**
     * Re-clamping is needed because shrinking the content can leave the scroll past its new end.
     */
    public void setContentSize(float w, float h) {
        this.contentWidth = w;
        this.contentHeight = h;
        clampScroll();
        update();
    }

    /** Centre the viewport on the given content coordinates. */
    public void centerOn(float cx, float cy) {
        // Half the viewport, converted to content units, is subtracted: width 400 at zoom 2 is 200
        // units wide, so centring on x 500 gives scrollX 400; near the edges the clamp keeps the
        // point off centre.
        this.scrollX = cx - width() / (2f * zoom);
        this.scrollY = cy - height() / (2f * zoom);
        clampScroll();
        update();
    }

    // ── Content widget API ─────────────────────────────────────────────────

    /**
     * Register a widget as a content child placed at the given content-space
     * rectangle.
     */
    public void addContentWidget(QWidget child, int contentX, int contentY, int contentW, int contentH) {
        child.setParent(this);
        // Only the size goes to the widget; its position stays 0,0 because the entry holds the
        // placement.
        child.setGeometry(0, 0, contentW, contentH);
        Entry e = new Entry();
        e.widget = child;
        e.cx = contentX;
        e.cy = contentY;
        e.cw = contentW;
        e.ch = contentH;
        entries.add(e);
    }

    public void setFloatingWidget(QWidget widget) {
        if (this.floatingWidget != null && this.floatingWidget != widget) {
            // The previous floating widget is detached only when replaced by a different one. The
            // new one is not positioned here; resizeEvent places it at the bottom edge.
            this.floatingWidget.setParent(null);
        }
        this.floatingWidget = widget;
        if (widget != null) widget.setParent(this);
        update();
    }

    // ── Hit-test override ──────────────────────────────────────────────────

    @Override
    public QWidget childAt(int px, int py) {
        // Reports this container for every point inside its bounds, so hit testing never descends
        // into content or floating widgets; the mouse handlers below route events to them.
        if (px >= 0 && px < width() && py >= 0 && py < height()) {
            return this;
        }
        return null;
    }

    /** Content children are kept in the entry list, not exposed via widgetChildren(). */
    @Override
    public List<QWidget> widgetChildren() {
        return Collections.emptyList();
    }

    // ── Rendering ──────────────────────────────────────────────────────────

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // Paint frame background + border.
        super.paintEvent(event);

        // Clip content to 1-insets.
        painter.enableClip(1, 1, width() - 2, height() - 2);

        // ── Scaled + scrolled content ──
        painter.push();
        // The scroll is in content units, so it is scaled by the zoom, rounded to whole pixels and
        // applied before the zoom scale.
        painter.translate(-Math.round(scrollX * zoom), -Math.round(scrollY * zoom));
        // Scaling after the translation multiplies entry offsets by zoom but not the scroll shift;
        // e.g. zoom 2, scrollX 100 and entry cx 150 land at 2*150 - 200 = 100 pixels.
        painter.scale(zoom, zoom);
        for (Entry e : entries) {
            paintEntry(painter, e);
        }
        painter.pop();

        // Clipping ends before the floating widget so it can draw over the inset, and it is
        // painted after pop so neither scroll nor zoom applies to it.
        painter.disableClip();

        // ── Floating widget (no scroll/zoom) ──
        if (floatingWidget != null && floatingWidget.isVisible()) {
            paintWidget(painter, floatingWidget);
        }
    }

    /**
     * Paints a content entry at its coordinates within the scaled canvas.
     */
    private void paintEntry(QPainter painter, Entry e) {
        QWidget w = e.widget;
        if (!w.isVisible()) return;
        painter.push();
        // Uses the entry's content coordinates rather than the widget's x and y; otherwise the
        // steps match paintWidget.
        painter.translate(e.cx, e.cy);
        // Effects may change global alpha; it is restored after the widget and its children so the
        // next sibling starts from the saved value.
        float savedAlpha = painter.globalAlpha();

        // Enabled effects draw first, under the widget's own paint.
        for (QGraphicsEffect effect : w.graphicsEffects()) {
            if (effect.isEnabled()) effect.draw(painter, w);
        }
        QPaintEvent pe = new QPaintEvent(new QRect(0, 0, w.width(), w.height()));
        pe.setPainter(painter);
        w.event(pe);

        // Children are drawn through paintWidget at their own positions, inside this entry's
        // translation and the canvas scale.
        for (QWidget child : w.widgetChildren()) {
            paintWidget(painter, child);
        }

        painter.setGlobalAlpha(savedAlpha);
        painter.pop();
    }

    /**
     * Recursive painter: translate to the widget's position, draw its effects, send it a paint
     * event, then recurse into its children, all under the current transform.
     */
    private void paintWidget(QPainter painter, QWidget w) {
        if (!w.isVisible()) return;
        painter.push();
        painter.translate(w.x(), w.y());
        float savedAlpha = painter.globalAlpha();

        for (QGraphicsEffect effect : w.graphicsEffects()) {
            if (effect.isEnabled()) effect.draw(painter, w);
        }
        QPaintEvent pe = new QPaintEvent(new QRect(0, 0, w.width(), w.height()));
        pe.setPainter(painter);
        w.event(pe);

        for (QWidget child : w.widgetChildren()) {
            paintWidget(painter, child);
        }

        painter.setGlobalAlpha(savedAlpha);
        painter.pop();
    }

    // ── Content child lookup / hit testing ─────────────────────────────────

    private Entry entryAtContent(float cx, float cy) {
        // Scans from last to first so the topmost painted entry wins; hidden entries are skipped,
        // and edges are half-open, so cx 50 with width 100 covers 50 up to but not including 150.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (!e.widget.isVisible()) continue;
            if (cx >= e.cx && cx < e.cx + e.cw
                    && cy >= e.cy && cy < e.cy + e.ch) {
                return e;
            }
        }
        return null;
    }

    // ── Mouse events ───────────────────────────────────────────────────────

    @Override
    protected void wheelEvent(QWheelEvent event) {
        float oldZoom = zoom;
        // Each wheel unit adds 0.02 to the zoom, e.g. delta 5 at zoom 1 gives 1.1, before
        // clamping.
        float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom + event.delta() * 0.02f));
        // Returns without accepting when clamping leaves the zoom unchanged, as at either limit.
        if (Math.abs(newZoom - oldZoom) < 0.001f) return;

        // Zoom centred on the current mouse position: keep the content point
        // under the cursor anchored at the same screen pixel after zoom.
        float mouseContentX = event.x() / oldZoom + scrollX;
        float mouseContentY = event.y() / oldZoom + scrollY;
        zoom = newZoom;
        float targetScrollX = mouseContentX - event.x() / zoom;
        float targetScrollY = mouseContentY - event.y() / zoom;
        scrollX = targetScrollX;
        scrollY = targetScrollY;
        clampScroll();
        // clampScroll may have changed scroll if it hit a boundary;
        // re-centre by adjusting so the anchor stays.
        float actualContentX = event.x() / zoom + scrollX;
        float actualContentY = event.y() / zoom + scrollY;
        // The deltas are zero when the first clamp left the scroll untouched.
        float deltaX = mouseContentX - actualContentX;
        float deltaY = mouseContentY - actualContentY;
        scrollX += deltaX;
        scrollY += deltaY;
        clampScroll();

        update();
        event.accept();
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Floating widget interaction.
        if (floatingWidget != null && floatingWidget.isVisible()) {
            // Tested before panning and content, so the floating widget takes presses wherever it
            // overlaps the content.
            int lx = event.x() - floatingWidget.x();
            int ly = event.y() - floatingWidget.y();
            QWidget target = floatingWidget.childAt(lx, ly);
            if (target != null) {
                // Coordinates are made relative to the hit widget by subtracting its position from
                // the point local to the floating widget.
                QMouseEvent local = new QMouseEvent(
                        event.type(), event.button(),
                        lx - target.x(), ly - target.y(),
                        event.clickCount());
                target.event(local);
                floatingGrabbedChild = target;
                // The grab lasts until the next release of any button.
                QWidget.grabMouse(this);
                event.accept();
                return;
            }
        }

        // Right-drag panning.
        if (event.button() == QMouseEvent.Button.Right && grabbedChild == null) {
            // A right press not claimed by the floating widget starts a pan, unless a content
            // child holds the grab.
            panning = true;
            panStartMouseX = event.x();
            panStartMouseY = event.y();
            panStartScrollX = scrollX;
            panStartScrollY = scrollY;
            event.accept();
            return;
        }

        // Content child interaction.
        if (event.button() == QMouseEvent.Button.Left && grabbedChild == null) {
            // Pixels to content units: divide by zoom, then add the scroll. A left press that hits
            // no entry is left unaccepted.
            float cx = event.x() / zoom + scrollX;
            float cy = event.y() / zoom + scrollY;
            Entry e = entryAtContent(cx, cy);
            if (e != null) {
                forwardPress(event, e);
                event.accept();
            }
        }
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // A floating grab is handled before panning and content grabs.
        if (floatingGrabbedChild != null) {
            int lx = event.x() - floatingWidget.x();
            int ly = event.y() - floatingWidget.y();
            QMouseEvent local = new QMouseEvent(
                    event.type(), event.button(),
                    lx - floatingGrabbedChild.x(), ly - floatingGrabbedChild.y(),
                    event.clickCount());
            floatingGrabbedChild.event(local);
            floatingGrabbedChild = null;
            QWidget.releaseMouse();
            event.accept();
            return;
        }

        // Only the right button ends a pan; a left release during a pan falls through to the
        // content grab check.
        if (event.button() == QMouseEvent.Button.Right && panning) {
            panning = false;
            event.accept();
            return;
        }

        // The left release ends the content grab even when the pointer is now outside the child.
        if (grabbedChild != null && event.button() == QMouseEvent.Button.Left) {
            forwardRelease(event);
            event.accept();
        }
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        // Grabbed floating child.
        if (floatingGrabbedChild != null) {
            int lx = event.x() - floatingWidget.x();
            int ly = event.y() - floatingWidget.y();
            QMouseEvent local = new QMouseEvent(
                    event.type(), event.button(),
                    lx - floatingGrabbedChild.x(), ly - floatingGrabbedChild.y(),
                    event.clickCount());
            floatingGrabbedChild.event(local);
            event.accept();
            return;
        }

        // Pan.
        if (panning) {
            // Offsets are measured from the press, not the previous move; e.g. dragging 50 pixels
            // right at zoom 2 lowers scrollX by 25 units from its starting value.
            float dx = event.x() - panStartMouseX;
            float dy = event.y() - panStartMouseY;
            scrollX = panStartScrollX - dx / zoom;
            scrollY = panStartScrollY - dy / zoom;
            clampScroll();
            update();
            event.accept();
            return;
        }

        // Grabbed content child.
        if (grabbedChild != null) {
            forwardMove(event);
            event.accept();
            return;
        }

        // Hover over floating.
        if (floatingWidget != null && floatingWidget.isVisible()) {
            int lx = event.x() - floatingWidget.x();
            int ly = event.y() - floatingWidget.y();
            QWidget target = null;
            if (lx >= 0 && lx < floatingWidget.width() && ly >= 0 && ly < floatingWidget.height()) {
                target = floatingWidget.childAt(lx, ly);
            }
            // When no floating target is found but one was hovered, the update still runs so it
            // gets its leave event; that move is consumed, and content hover catches up on the
            // next move.
            if (target != null || floatingHoveredChild != null) {
                updateFloatingHover(target);
                event.accept();
                return;
            }
        }

        // Hover over content child.
        float cx = event.x() / zoom + scrollX;
        float cy = event.y() / zoom + scrollY;
        Entry e = entryAtContent(cx, cy);
        QWidget target = e != null ? e.widget : null;
        updateContentHover(target);
    }

    // ── Event forwarding ───────────────────────────────────────────────────

    private void forwardPress(QMouseEvent event, Entry e) {
        // Example: x 300, scrollX 100, zoom 2, entry cx 50 gives local x 200.
        int lx = Math.round(event.x() / zoom + scrollX - e.cx);
        int ly = Math.round(event.y() / zoom + scrollY - e.cy);
        QMouseEvent local = new QMouseEvent(
                event.type(), event.button(), lx, ly, event.clickCount());
        e.widget.event(local);
        grabbedChild = e.widget;
        QWidget.grabMouse(this);
    }

    private void forwardMove(QMouseEvent event) {
        // Looked up on each move because the entry holds the current content offset; if the
        // grabbed widget has no entry, the move is dropped.
        Entry e = findEntry(grabbedChild);
        if (e == null) return;
        int lx = Math.round(event.x() / zoom + scrollX - e.cx);
        int ly = Math.round(event.y() / zoom + scrollY - e.cy);
        QMouseEvent local = new QMouseEvent(
                event.type(), event.button(), lx, ly, event.clickCount());
        grabbedChild.event(local);
    }

    private void forwardRelease(QMouseEvent event) {
        Entry e = findEntry(grabbedChild);
        if (e != null) {
            int lx = Math.round(event.x() / zoom + scrollX - e.cx);
            int ly = Math.round(event.y() / zoom + scrollY - e.cy);
            QMouseEvent local = new QMouseEvent(
                    event.type(), event.button(), lx, ly, event.clickCount());
            grabbedChild.event(local);
        }
        // The grab and mouse capture are cleared even when no entry is found.
        grabbedChild = null;
        QWidget.releaseMouse();
    }

    private Entry findEntry(QWidget w) {
        for (Entry e : entries) {
            if (e.widget == w) return e;
        }
        return null;
    }

    // ── Hover ──────────────────────────────────────────────────────────────

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        super.hoverLeaveEvent(event);
        // Leaving the container sends leave events to both hovered targets, since no further moves
        // will arrive to do it.
        clearContentHover();
        clearFloatingHover();
    }

    private void clearContentHover() {
        if (hoveredChild != null) {
            hoveredChild.event(new QEvent(QEvent.Type.MouseLeave));
            hoveredChild = null;
        }
    }

    private void updateContentHover(QWidget target) {
        // Events go out only when the target changes: leave to the old one first, then enter to
        // the new one; a null on either side skips that half.
        if (target != hoveredChild) {
            if (hoveredChild != null) {
                hoveredChild.event(new QEvent(QEvent.Type.MouseLeave));
            }
            if (target != null) {
                target.event(new QEvent(QEvent.Type.MouseEnter));
            }
            hoveredChild = target;
        }
    }

    private void clearFloatingHover() {
        if (floatingHoveredChild != null) {
            floatingHoveredChild.event(new QEvent(QEvent.Type.MouseLeave));
            floatingHoveredChild = null;
        }
    }

    /**
     * Tracked separately from hoveredChild, so floating and content hover do not clear each other.
     */
    private void updateFloatingHover(QWidget target) {
        if (target != floatingHoveredChild) {
            if (floatingHoveredChild != null) {
                floatingHoveredChild.event(new QEvent(QEvent.Type.MouseLeave));
            }
            if (target != null) {
                target.event(new QEvent(QEvent.Type.MouseEnter));
            }
            floatingHoveredChild = target;
        }
    }

    // ── Scroll clamping ────────────────────────────────────────────────────

    private void clampScroll() {
        // Viewport size in content units: width 400 at zoom 2 shows 200 units, so with
        // contentWidth 1000 scrollX stays within 0 to 800; content smaller than the viewport pins
        // the scroll at 0.
        float vpW = width() / zoom;
        float vpH = height() / zoom;
        scrollX = Math.max(0, Math.min(scrollX, Math.max(0, contentWidth - vpW)));
        scrollY = Math.max(0, Math.min(scrollY, Math.max(0, contentHeight - vpH)));
    }

    // ── Content rect ───────────────────────────────────────────────────────

    @Override
    public QRect contentsRect() {
        // One-pixel inset on each side, matching the paint clip; width and height never drop below
        // 1, even for very small widgets.
        return new QRect(1, 1,
                Math.max(1, width() - 2), Math.max(1, height() - 2));
    }
}
