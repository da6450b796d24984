/*
 * Draws a strip of labelled sections along one axis and turns mouse input on that strip into
 * sorting and resizing. Labels and pixel sizes sit in two parallel lists kept the same length by
 * addSection and clearSections; every hit test walks those sizes from offset zero. A press near a
 * section's far edge starts a resize drag that later moves apply until release, while a press in
 * the arrow zone just before that edge changes the sort section or direction and reports it to the
 * click handler. Hover state feeds only painting, and only the horizontal layout draws sort
 * arrows.
 */
package com.github.zenbetro.qtcraft_api.core.widget.viewmodel;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Header view for tables and trees — column/row headers with labels,
 * sort indicators, draggable resize handles, clickable sections,
 * and hover feedback.
 */
public class QHeaderView extends QWidget {

    public enum Orientation { Horizontal, Vertical }

    @FunctionalInterface
    public interface SectionClickHandler { void onClick(int section); }
    @FunctionalInterface
    public interface ResizeHandler { void onResize(int section, int size); }

    private final Orientation orientation;
    private final List<String> sections = new ArrayList<>();
    /**
     * Each entry is a section's length in pixels along the header axis, matched by position with
     * its label in sections.
     */
    final List<Integer> sectionSizes = new ArrayList<>();
    private int defaultSectionSize = 80;
    /**
     * -1 means no section is sorted yet.
     */
    private int sortIndicatorSection = -1;
    private boolean sortAscending = true;
    /**
     * -1 when no resize drag is active; otherwise the index whose size follows the mouse.
     */
    private int dragSection = -1;
    private int dragStartPos;
    private int dragStartSize;

    // Hover state
    private int hoveredSection = -1;
    private int hoveredArrowSection = -1;

    private static final int ARROW_WIDTH = 14;

    private SectionClickHandler clickHandler;
    private ResizeHandler resizeHandler;

    private static final QColor BG = new QColor(0xFF2A2A2A);
    private static final QColor BORDER = new QColor(0xFF444444);
    private static final QColor TEXT = QColor.WHITE;
    private static final QColor HOVER_BG = new QColor(0xFF3A3A3A);
    private static final QColor SORT_ARROW = new QColor(0xFF88BBFF);
    private static final QColor SORT_ARROW_HOVER = new QColor(0xFFFFDD88); // warmer highlight
    private static final int HANDLE_ZONE = 4;

    public QHeaderView(Orientation orientation) {
        this.orientation = orientation;
        setFocusPolicy(FocusPolicy.NoFocus);
        setMouseTracking(true);
    }

    // ── Sections ──

    public void addSection(String label) {
        sections.add(label);
        // New sections take the size current when they are added, so changing the default later
        // leaves existing sections alone.
        sectionSizes.add(defaultSectionSize);
        updateGeometry();
    }

    /** Removes every section with its size. */
    void clearSections() { sections.clear(); sectionSizes.clear(); }

    public int sectionCount() { return sections.size(); }

    public int sectionSize(int i) {
        // Out-of-range indexes give 0 rather than failing.
        return i >= 0 && i < sectionSizes.size() ? sectionSizes.get(i) : 0;
    }

    public int totalLength() {
        return sectionSizes.stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Sizes under 20 are raised to 20, the same floor a drag resize uses.
     */
    public void setDefaultSectionSize(int s) { this.defaultSectionSize = Math.max(20, s); }
    public void setClickHandler(SectionClickHandler h) { this.clickHandler = h; }
    public void setResizeHandler(ResizeHandler h) { this.resizeHandler = h; }
    public int sortIndicatorSection() { return sortIndicatorSection; }
    public boolean isSortAscending() { return sortAscending; }

    private int sectionAtPos(int pos) {
        int cur = 0;
        for (int i = 0; i < sections.size(); i++) {
            int sz = sectionSizes.get(i);
            // Sections are laid end to end, so a section covers the half-open range from its start
            // up to its start plus its size; positions past the last one give -1.
            if (pos >= cur && pos < cur + sz) return i;
            cur += sz;
        }
        return -1;
    }

    // ── Events ──

    @Override protected void mousePressEvent(QMouseEvent event) {
        int pos = orientation == Orientation.Horizontal ? event.x() : event.y();
        int cur = 0;
        for (int i = 0; i < sections.size(); i++) {
            int sz = sectionSizes.get(i);
            // Resize handle around the section edge
            if (pos >= cur + sz - 2 && pos < cur + sz + 2) {
                dragSection = i;
                dragStartPos = pos;
                dragStartSize = sz;
                return;
            }
            // Clickable arrow zone (right edge)
            if (pos >= cur + sz - ARROW_WIDTH && pos < cur + sz - 2) {
                // Clicking the already-sorted section flips direction; clicking another section
                // moves the indicator there and starts ascending.
                if (sortIndicatorSection == i) sortAscending = !sortAscending;
                else { sortIndicatorSection = i; sortAscending = true; }
                if (clickHandler != null) clickHandler.onClick(i);
                update();
                return;
            }
            cur += sz;
        }
    }

    @Override protected void mouseMoveEvent(QMouseEvent event) {
        int pos = orientation == Orientation.Horizontal ? event.x() : event.y();

        if (dragSection >= 0) {
            int delta = pos - dragStartPos;
            // Size comes from the press-time size plus total travel, not step by step: starting at
            // 80 and moving 20 pixels gives 100, and moving back 70 gives 10, raised to 20.
            int newSize = Math.max(20, dragStartSize + delta);
            sectionSizes.set(dragSection, newSize);
            if (resizeHandler != null) resizeHandler.onResize(dragSection, newSize);
            update();
            event.accept();
            return;
        }

        // Section hover with arrow zone detection
        int sec = sectionAtPos(pos);
        if (sec != hoveredSection) {
            hoveredSection = sec;
            update();
        }

        // Detect if hovering the arrow zone specifically
        int arrowSec = -1;
        if (sec >= 0) {
            int cur = 0;
            // Sums the sizes before the hovered section to find its start offset, since
            // sectionAtPos returns only the index.
            for (int i = 0; i < sec; i++) cur += sectionSizes.get(i);
            int sz = sectionSizes.get(sec);
            if (pos >= cur + sz - ARROW_WIDTH && pos < cur + sz - 2) {
                arrowSec = sec;
            }
        }
        // Repaints only when the hovered arrow actually changes, so plain movement within one zone
        // costs nothing.
        if (arrowSec != hoveredArrowSection) {
            hoveredArrowSection = arrowSec;
            update();
        }

        event.accept();
    }

    /**
     * Resetting dragSection means later moves only update hover state.
     */
    @Override protected void mouseReleaseEvent(QMouseEvent event) {
        // Releasing the button ends a resize drag, so later plain moves only hover.
        dragSection = -1;
    }

    @Override protected void hoverLeaveEvent(QEvent event) {
        // The repaint is skipped when nothing was highlighted.
        if (hoveredSection >= 0 || hoveredArrowSection >= 0) {
            hoveredSection = -1;
            hoveredArrowSection = -1;
            update();
        }
    }

    // ── Paint ──

    @Override protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;

        int cur = 0;
        for (int i = 0; i < sections.size(); i++) {
            int sz = sectionSizes.get(i);
            boolean sorted = (i == sortIndicatorSection);
            // Arrows show on the sorted section and also on whichever section's arrow zone is
            // hovered, giving a preview before clicking.
            boolean arrowHov = (i == hoveredArrowSection);

            if (orientation == Orientation.Horizontal) {
                // Highlight sorted column background
                p.fillRect(cur, 0, sz, height(), sorted ? new QColor(0xFF333333) : BG);

                p.setColor(TEXT);
                p.drawText(sections.get(i), cur + 4, (height() - p.textHeight()) / 2);

                // Sort arrow with hover feedback
                if (sorted || arrowHov) {
                    QColor arrowColor;
                    if (arrowHov) arrowColor = SORT_ARROW_HOVER;
                    else if (sorted) arrowColor = SORT_ARROW;
                    else arrowColor = new QColor(0xFF555555);
                    p.setColor(arrowColor);
                    // A hovered section that is not sorted shows a down arrow; the sorted one
                    // shows up when ascending and down when descending.
                    String arrow = sorted ? (sortAscending ? "\u25B2" : "\u25BC") : "\u25BC";
                    // The arrow sits at the same offset that mouse handling treats as its zone, so
                    // what is drawn matches what can be clicked.
                    p.drawText(arrow, cur + sz - ARROW_WIDTH,
                            (height() - p.textHeight()) / 2);
                }

                // Right border
                p.setColor(BORDER);
                p.fillRect(cur + sz - 1, 2, 1, height() - 4, BORDER);
            } else {
                // Vertical sections stack downwards with labels and bottom borders, but get no
                // sort arrows.
                p.fillRect(0, cur, width(), sz, sorted ? new QColor(0xFF333333) : BG);
                p.setColor(TEXT);
                p.drawText(sections.get(i), 4, cur + (sz - p.textHeight()) / 2);
                p.setColor(BORDER);
                p.fillRect(2, cur + sz - 1, width() - 4, 1, BORDER);
            }
            cur += sz;
        }
    }

    @Override public QSize sizeHint() {
        // The header is 20 pixels thick across its axis and as long as all its sections together.
        int th = 20;
        if (orientation == Orientation.Horizontal) return new QSize(totalLength(), th);
        return new QSize(th, totalLength());
    }

    private void updateGeometry() {
        // Asks the parent to repaint so it can react to the new total length.
        if (widgetParent() != null) widgetParent().update();
    }
}
