package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsEffect;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.List;

/**
 * Scrollable viewport that displays its {@link #setWidget(QWidget) content widget}.
 * When content exceeds the visible viewport, vertical and/or horizontal scroll bars
 * are shown. Content outside the viewport is not painted.
 *
 * <h3>Usage</h3>
 * <pre>{@code
 * QScrollArea area = new QScrollArea();
 * QWidget contentContainer = new QWidget();
 * // add many child widgets to contentContainer...
 * area.setWidget(contentContainer);
 * area.setWidgetResizable(true);
 * }</pre>
 *
 * <h3>Scrolling</h3>
 * <ul>
 *   <li>Mouse wheel scrolls vertically (20px per notch)</li>
 *   <li>Scroll bars can be dragged directly</li>
 *   <li>Scroll bars auto-hide when content fits the viewport</li>
 * </ul>
 */
public class QScrollArea extends QFrame {

    /**
     * Kept out of widgetChildren() and painted and hit-tested by this class itself. Its position
     * is offset by the current scroll.
     */
    private QWidget contentWidget;

    /**
     * Scroll offsets in pixels. They are written by setScrollX/Y and by the scroll bar slots, and
     * clamped and read when the content is positioned.
     */
    private int scrollX;
    private int scrollY;
    private boolean widgetResizable;

    private final QScrollBar verticalScrollBar;
    private final QScrollBar horizontalScrollBar;

    private static final int SCROLL_STEP = 20;
    /** Size of scroll bars in pixels. */
    public static final int SCROLLBAR_SIZE = 8;

    public QScrollArea() {
        setShape(Shape.Box);

        verticalScrollBar = new QScrollBar();
        verticalScrollBar.setOrientation(QScrollBar.Orientation.Vertical);
        verticalScrollBar.setParent(this);

        horizontalScrollBar = new QScrollBar();
        horizontalScrollBar.setOrientation(QScrollBar.Orientation.Horizontal);
        horizontalScrollBar.setParent(this);

        // The bar has already clamped the value to its range, so the slot stores it as is.
        // setValue emits only on a real change, so the updateScrollBars call inside
        // updateContentGeometry cannot loop back here forever.
        verticalScrollBar.connect(QScrollBar.VALUE_CHANGED, this,
                SignalSlotUtil.createSlotConsumer("onVScroll",
                        (self, value) -> { scrollY = value; updateContentGeometry(); }));
        horizontalScrollBar.connect(QScrollBar.VALUE_CHANGED, this,
                SignalSlotUtil.createSlotConsumer("onHScroll",
                        (self, value) -> { scrollX = value; updateContentGeometry(); }));
    }

    // ==================== Content ====================

    public QWidget contentWidget() { return contentWidget; }

    /** @return the vertical scroll bar (for customization embedding) */
    public QScrollBar verticalScrollBar() { return verticalScrollBar; }

    /** @return the horizontal scroll bar (for customization embedding) */
    public QScrollBar horizontalScrollBar() { return horizontalScrollBar; }

    /**
     * Sets the specified widget as the content of this scroll area.
     * The previous content widget is destroyed.
     *
     * @param widget the widget to display and scroll; may be null to clear
     */
    public void setWidget(QWidget widget) {
        // The old content is destroyed, not just detached, so a caller must not reuse it after
        // replacing it. Passing null clears the content and skips the layout step.
        if (contentWidget != null) {
            contentWidget.destroy();
        }
        this.contentWidget = widget;
        if (widget != null) {
            // The parent is set before the geometry update so positioning and painting treat the
            // widget as a child of this area.
            widget.setParent(this);
            updateContentGeometry();
        }
    }

    // ==================== Resizable ====================

    public boolean widgetResizable() { return widgetResizable; }

    /**
     * When {@code true}, the content widget is resized to fill the viewport.
     * When {@code false}, the content widget keeps its current size and
     * scroll bars appear when needed.
     *
     * <p>Default: false</p>
     */
    public void setWidgetResizable(boolean r) {
        widgetResizable = r;
        updateContentGeometry();
    }

    // ==================== Scroll Position ====================

    /** @return the horizontal scroll offset in pixels */
    public int scrollX() { return scrollX; }

    /** @return the vertical scroll offset in pixels */
    public int scrollY() { return scrollY; }

    /**
     * Sets the horizontal scroll offset. The value is clamped to [0, maxScrollX].
     * Scroll bars are updated automatically.
     *
     * @param x the horizontal scroll position in pixels
     */
    public void setScrollX(int x) {
        // The result is clamped to [0, maxScrollX()]. For example, x = -5 gives 0.
        scrollX = Math.max(0, Math.min(maxScrollX(), x));
        updateContentGeometry();
    }

    /**
     * Sets the vertical scroll offset. The value is clamped to [0, maxScrollY].
     * Scroll bars are updated automatically.
     *
     * @param y the vertical scroll position in pixels
     */
    public void setScrollY(int y) {
        scrollY = Math.max(0, Math.min(maxScrollY(), y));
        updateContentGeometry();
    }

    // ==================== Viewport ====================

    /**
     * Returns the visible viewport rectangle in local coordinates, starting at (1, 1)
     * inside the border. Its width and height exclude the border and, when needed, the
     * vertical and horizontal scroll bars.
     *
     * @return the viewport rectangle relative to this widget's top-left corner
     */
    public QRect viewportRect() {
        boolean vBar = needsVerticalBar();
        // In resizable mode the width follows the viewport, so no horizontal bar is shown.
        boolean hBar = !widgetResizable && needsHorizontalBar();
        // The 2 pixels are the one-pixel border on each side. needsVerticalBar and
        // needsHorizontalBar measure against the full inner area, not this rectangle, so its size
        // does not depend on itself.
        int w = width() - 2 - (vBar ? SCROLLBAR_SIZE : 0);
        int h = height() - 2 - (hBar ? SCROLLBAR_SIZE : 0);
        return new QRect(1, 1, Math.max(1, w), Math.max(1, h));
    }

    /**
     * This is the inner area with no space taken by scroll bars. It decides whether a bar is
     * needed at all.
     */
    private QRect contentViewport() {
        return new QRect(1, 1, Math.max(1, width() - 2), Math.max(1, height() - 2));
    }

    private boolean needsVerticalBar() {
        if (contentWidget == null) return false;
        // In resizable mode the content is at least as tall as the viewport and grows to its
        // sizeHint. Otherwise its current height counts.
        int contentH = widgetResizable
                ? Math.max(contentViewport().height(), contentWidget.sizeHint().height())
                : contentWidget.height();
        return contentH > contentViewport().height();
    }

    private boolean needsHorizontalBar() {
        if (contentWidget == null) return false;
        int contentW = widgetResizable
                ? Math.max(contentViewport().width(), contentWidget.sizeHint().width())
                : contentWidget.width();
        return contentW > contentViewport().width();
    }

    private int maxScrollX() {
        if (contentWidget == null) return 0;
        // Example: content width 500 and viewport width 190 give a largest offset of 310.
        return Math.max(0, contentWidget.width() - viewportRect().width());
    }

    private int maxScrollY() {
        if (contentWidget == null) return 0;
        return Math.max(0, contentWidget.height() - viewportRect().height());
    }

    // ==================== Scroll Bar Management ====================

    private void updateScrollBars() {
        QRect fullVp = contentViewport();
        int contentH = contentWidget != null
                ? (widgetResizable ? Math.max(fullVp.height(), contentWidget.sizeHint().height()) : contentWidget.height())
                : 0;
        int contentW = contentWidget != null
                ? (widgetResizable ? Math.max(fullVp.width(), contentWidget.sizeHint().width()) : contentWidget.width())
                : 0;

        // Whether content overflows is tested against the full inner area. The maximum offsets
        // below use viewportRect(), which already leaves room for the bars.
        boolean vNeeded = contentH > fullVp.height();
        boolean hNeeded = contentW > fullVp.width();

        QRect vp = viewportRect();
        int maxY = contentWidget != null ? Math.max(0, contentWidget.height() - vp.height()) : 0;
        int maxX = contentWidget != null ? Math.max(0, contentWidget.width() - vp.width()) : 0;

        // A bar is shown and enabled only when content overflows and there is a positive distance
        // to scroll.
        verticalScrollBar.setVisible(vNeeded && maxY > 0);
        horizontalScrollBar.setVisible(hNeeded && maxX > 0);
        verticalScrollBar.setEnabled(vNeeded && maxY > 0);
        horizontalScrollBar.setEnabled(hNeeded && maxX > 0);

        // The range, value and page step are set only when there is room to scroll. The page step
        // is the viewport size, so the thumb size reflects the visible fraction of the content.
        if (maxY > 0) {
            verticalScrollBar.setRange(0, maxY);
            verticalScrollBar.setValue(Math.min(scrollY, maxY));
            verticalScrollBar.setPageStep(Math.max(1, vp.height()));
        }
        if (maxX > 0) {
            horizontalScrollBar.setRange(0, maxX);
            horizontalScrollBar.setValue(Math.min(scrollX, maxX));
            horizontalScrollBar.setPageStep(Math.max(1, vp.width()));
        }

        updateScrollBarGeometries(vNeeded && maxY > 0, hNeeded && maxX > 0);
    }

    private void updateScrollBarGeometries(boolean vBarVis, boolean hBarVis) {
        if (vBarVis) {
            // When both bars are visible, each is shortened by SCROLLBAR_SIZE so they do not
            // overlap in the corner.
            int barH = height() - (hBarVis ? SCROLLBAR_SIZE : 0);
            verticalScrollBar.setGeometry(width() - SCROLLBAR_SIZE, 0, SCROLLBAR_SIZE, barH);
        }
        if (hBarVis) {
            int barW = width() - (vBarVis ? SCROLLBAR_SIZE : 0);
            horizontalScrollBar.setGeometry(0, height() - SCROLLBAR_SIZE, barW, SCROLLBAR_SIZE);
        }
    }

    private void updateContentGeometry() {
        if (contentWidget == null) return;

        // Every layout in the content subtree is invalidated before sizeHint is read, so the size
        // used below reflects the current children.
        invalidateLayoutRecursive(contentWidget);

        QRect vp = viewportRect();
        // In resizable mode the width follows the viewport, so the content never needs horizontal
        // scrolling. The height still grows to the sizeHint.
        int cw = widgetResizable ? vp.width() : contentWidget.width();
        int ch = widgetResizable
                ? Math.max(vp.height(), contentWidget.sizeHint().height())
                : contentWidget.height();
        // Smaller content or a larger area lowers the largest offsets, so the scroll is pulled
        // back within them.
        scrollX = Math.min(scrollX, Math.max(0, cw - vp.width()));
        scrollY = Math.min(scrollY, Math.max(0, ch - vp.height()));
        // Scrolling moves the content up and left. Example: scrollY 40 places the content's top
        // edge at y = 1 - 40 = -39.
        contentWidget.setGeometry(vp.x() - scrollX, vp.y() - scrollY, cw, ch);

        updateScrollBars();
    }

    private static void invalidateLayoutRecursive(QWidget w) {
        if (w.layout() != null) w.layout().invalidate();
        for (QWidget child : w.widgetChildren()) {
            invalidateLayoutRecursive(child);
        }
    }

    @Override
    public void updateLayout() {
        // The content is repositioned after the base layout pass, so it uses this area's updated
        // size.
        super.updateLayout();
        if (contentWidget != null) {
            updateContentGeometry();
        }
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        // After a resize the viewport may change size, which changes the bars and the maximum
        // offsets.
        super.resizeEvent(event);
        updateContentGeometry();
    }

    // ==================== Paint ====================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        QRect vp = rect();
        // The rounded clip is set before the content is painted so nothing spills outside the
        // frame. It is removed at the end of the method.
        painter.enableRoundClip(vp.x(), vp.y(), vp.width(), vp.height(), qssBorderRadius());

        // The default fill is used only when no QSS background of any kind is set.
        if (qssBackgroundImage() == null && qssBorderImage() == null && qssBackgroundColor() == null) {
            painter.fillRect(0, 0, width(), height(), QTheme.BG.window);
        }

        if (contentWidget != null) {
            paintSubtree(painter, contentWidget, vp.x(), vp.y());
        }

        // The border is drawn after the content so scrolled content cannot cover it.
        painter.setColor(QTheme.BORDER.normal);
        if (qssBorderRadius() > 0) {
            painter.drawRoundRect(0, 0, width(), height(), qssBorderRadius(), 1.0f);
        } else {
            painter.drawRect(0, 0, width(), height());
        }

        painter.disableClip();
    }

    @Override
    protected void wheelEvent(QWheelEvent event) {
        if (contentWidget == null) return;
        // A positive delta scrolls up. Example: delta 1 at scrollY 100 gives 80, clamped by
        // setScrollY.
        setScrollY(scrollY - event.delta() * SCROLL_STEP);
        event.accept();
    }

    private void paintSubtree(QPainter painter, QWidget w, int parentX, int parentY) {
        if (!w.isVisible()) return;

        int absX = parentX + w.x();
        int absY = parentY + w.y();
        QRect vp = viewportRect();
        // Widgets lying completely outside the viewport are skipped together with their whole
        // subtree.
        if (absX + w.width() <= vp.x() || absX >= vp.x() + vp.width()
                || absY + w.height() <= vp.y() || absY >= vp.y() + vp.height()) {
            return;
        }

        painter.push();
        painter.translate(w.x(), w.y());
        // The alpha is saved before effects run and restored after the subtree. This keeps an
        // alpha set by an effect or a paint handler from reaching sibling widgets.
        float savedAlpha = painter.globalAlpha();

        for (QGraphicsEffect effect : w.graphicsEffects()) {
            if (effect.isEnabled()) effect.draw(painter, w);
        }

        QPaintEvent pe = new QPaintEvent(new QRect(0, 0, w.width(), w.height()));
        pe.setPainter(painter);
        w.event(pe);

        for (QWidget child : w.widgetChildren()) {
            // absX/absY accumulate this widget's offset so that descendants are culled against the
            // viewport in this area's coordinates.
            paintSubtree(painter, child, absX, absY);
        }

        painter.setGlobalAlpha(savedAlpha);
        painter.pop();
    }

    // ==================== Hit Testing ====================

    @Override
    public List<QWidget> widgetChildren() {
        List<QWidget> result = super.widgetChildren();
        if (contentWidget != null) {
            // The content widget is removed from the list but stays in children(). childAt below
            // still reaches it.
            result.remove(contentWidget);
        }
        return result;
    }

    @Override
    public QWidget childAt(int px, int py) {
        QRect vp = viewportRect();
        List<QObject> ch = children();
        // Children are scanned from last to first, so later-added children win a hit test.
        for (int i = ch.size() - 1; i >= 0; i--) {
            QObject child = ch.get(i);
            if (!(child instanceof QWidget w) || !w.isVisible()) continue;
            int cx = px - w.x();
            int cy = py - w.y();

            if (w == contentWidget) {
                // The content takes points only inside viewportRect(). Points over the bar strips
                // fall through to the bars.
                if (vp.contains(px, py)) {
                    QWidget found = w.childAt(cx, cy);
                    if (found != null) {
                        QPoint gTL = found.mapToGlobal(QPoint.ZERO);
                        QPoint gBR = found.mapToGlobal(new QPoint(found.width(), found.height()));
                        QPoint vpTL = this.mapToGlobal(new QPoint(vp.x(), vp.y()));
                        QPoint vpBR = this.mapToGlobal(new QPoint(vp.x() + vp.width(), vp.y() + vp.height()));
                        // A descendant is returned only if its global bounds overlap the viewport.
                        if (gBR.x() > vpTL.x() && gTL.x() < vpBR.x()
                                && gBR.y() > vpTL.y() && gTL.y() < vpBR.y()) {
                            return found;
                        }
                    } else if (cx >= 0 && cx < w.width() && cy >= 0 && cy < w.height()) {
                        if (vp.contains(px, py)) return w;
                    }
                }
            } else {
                QWidget found = w.childAt(cx, cy);
                if (found != null) return found;
                if (cx >= 0 && cx < w.width() && cy >= 0 && cy < w.height()) return w;
            }
        }
        return null;
    }

    // ==================== Size Hint ====================

    @Override
    public QSize sizeHint() { return new QSize(200, 150); }
}
