/*
 * Lays out child widgets along one axis, giving each the extent stored at its index in sizes, with
 * a gap of handleWidth pixels between neighbours. updateLayout rebuilds sizes as an equal split
 * whenever their count no longer matches the children, then positions every child; paintEvent
 * draws the handles at the same running offsets. A left press on a handle snapshots sizes and
 * grabs the mouse. Each move then shifts pixels between the two children beside that handle, and
 * release ends the drag. getSizes and setSizes let callers read and restore the split.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A draggable splitter that divides its space between child widgets.
 * Supports horizontal and vertical orientation.
 * Save/restore split positions via getSizes() / setSizes().
 */
public class QSplitter extends QWidget {

    public enum Orientation { Horizontal, Vertical }

    private Orientation orientation = Orientation.Horizontal;
    private int handleWidth = 4;
    /**
     * Holds one extent per child along the split axis, with handles between children. Adding or
     * removing a child, a change of orientation, or any resize, clears it so updateLayout rebuilds
     * an equal split.
     */
    private final List<Integer> sizes = new ArrayList<>();

    /**
     * Index of the handle being dragged, which sits between child idx and idx + 1; -1 when no drag
     * is active.
     */
    private int draggingHandle = -1;
    private int dragStartPos;
    /**
     * Copy of sizes taken at press time, so each move is computed from the start of the drag
     * rather than by adding up per-move changes.
     */
    private List<Integer> dragStartSizes;

    public QSplitter() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    public Orientation orientation() { return orientation; }
    /**
     * Changing orientation discards the sizes, since they were measured along the other axis.
     */
    public void setOrientation(Orientation o) { if (o != orientation) sizes.clear(); this.orientation = o; updateLayout(); }

    public int handleWidth() { return handleWidth; }
    public void setHandleWidth(int w) { this.handleWidth = Math.max(2, w); updateLayout(); }

    @Override
    public void addWidget(QWidget child) {
        super.addWidget(child);
        sizes.clear();
        updateLayout();
    }

    @Override
    public void removeWidget(QWidget child) {
        super.removeWidget(child);
        sizes.clear();
        updateLayout();
    }

    @Override
    public void updateLayout() {
        List<QWidget> children = widgetChildren();
        int count = children.size();
        // With no children there is nothing to lay out, and sizes keeps whatever it held.
        if (count == 0) return;

        if (sizes.size() != count) {
            sizes.clear();
            // Example: width 200, three children and handle 4 give a total of 192 and 64 each, so
            // children start at 0, 68 and 136. Integer division drops any remainder, which is left
            // as unused space after the last child.
            int total = (orientation == Orientation.Horizontal ? width() : height())
                    - handleWidth * (count - 1);
            int each = total / count;
            for (int i = 0; i < count; i++) {
                sizes.add(each);
            }
        }

        int pos = 0;
        for (int i = 0; i < count; i++) {
            QWidget w = children.get(i);
            int size = sizes.get(i);
            if (orientation == Orientation.Horizontal) {
                w.setGeometry(pos, 0, size, height());
            } else {
                w.setGeometry(0, pos, width(), size);
            }
            pos += size + handleWidth;
        }
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        sizes.clear();
        updateLayout();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;
        List<QWidget> children = widgetChildren();
        int count = children.size();
        int pos = 0;
        for (int i = 0; i < count; i++) {
            // Follows the same running offset as updateLayout, so handles are drawn in the gaps
            // left between children.
            pos += sizes.get(i);
            if (i < count - 1) {
                if (orientation == Orientation.Horizontal) {
                    painter.fillRect(pos, 0, handleWidth, height(), new QColor(0xFF444444 /* gray */));
                } else {
                    painter.fillRect(0, pos, width(), handleWidth, new QColor(0xFF444444 /* gray */));
                }
                pos += handleWidth;
            }
        }
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (event.button() != QMouseEvent.Button.Left) return;
        List<QWidget> children = widgetChildren();
        int count = children.size();
        // Only the coordinate along the split axis matters for hit testing.
        int pos = orientation == Orientation.Horizontal ? event.x() : event.y();
        int cur = 0;
        for (int i = 0; i < count - 1; i++) {
            cur += sizes.get(i);
            // Each handle covers [cur, cur + handleWidth). With sizes 64, 64, 64 and width 4, a
            // press at 66 picks handle 0 and one at 133 picks handle 1; a press on a child's area
            // starts nothing.
            if (pos >= cur && pos < cur + handleWidth) {
                draggingHandle = i;
                dragStartPos = pos;
                dragStartSizes = new ArrayList<>(sizes);
                // Grabbing the mouse keeps move and release events coming here even when the
                // pointer leaves the handle.
                grabMouse(this);
                event.accept();
                return;
            }
            cur += handleWidth;
        }
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        if (draggingHandle < 0) return;
        int pos = orientation == Orientation.Horizontal ? event.x() : event.y();
        int delta = pos - dragStartPos;
        int idx = draggingHandle;
        // Example with sizes 64 and 64 and a drag started at 66: moving to 86 gives newSize 84,
        // diff 20 and a neighbour of 44, and moving back to 76 then gives 74 and 54. diff is taken
        // against the current size, so the neighbour absorbs only the change since the last move
        // and the pair's sum stays constant.
        int newSize = Math.max(10, dragStartSizes.get(idx) + delta);
        int diff = newSize - sizes.get(idx);
        int nextMax = sizes.get(idx + 1) - diff;
        // A move that would shrink the neighbour under 10 pixels is dropped, leaving the last
        // accepted sizes in place; the dragged child itself never goes below 10.
        if (nextMax >= 10) {
            sizes.set(idx, newSize);
            sizes.set(idx + 1, nextMax);
            updateLayout();
        }
        event.accept();
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // Runs on every release, whether or not a drag was under way.
        draggingHandle = -1;
        dragStartSizes = null;
        releaseMouse();
        event.accept();
    }

    /**
     * Gets current split sizes.
     */
    public List<Integer> getSizes() { return new ArrayList<>(sizes); }

    /**
     * Sets split sizes. Must match number of children.
     */
    public void setSizes(List<Integer> newSizes) {
        // Only the count is checked; the values are copied as given, without checking them against
        // the available width or height.
        if (newSizes.size() == sizes.size()) {
            for (int i = 0; i < sizes.size(); i++) {
                sizes.set(i, newSizes.get(i));
            }
            updateLayout();
        }
    }

    @Override
    public QSize sizeHint() { return new QSize(200, 160); }
}
