package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Scroll bar widget for navigating content ranges in a {@link QScrollArea}.
 *
 * <p>A scroll bar consists of a track background and a sliding handle (thumb) whose
 * size is proportional to the ratio of visible page size to total range. Clicking
 * on the track jumps by one page step; dragging the handle moves continuously.</p>
 *
 * <p>QScrollBar can be used standalone or as part of a {@link QScrollArea}.</p>
 */
public class QScrollBar extends QWidget {

    /** Signal emitted when {@link #value()} changes. */
    public static final SignalKeyConsumer<Integer> VALUE_CHANGED = SignalSlotUtil.createSignalConsumer("valueChanged");

    /** Scroll direction: vertical (default) or horizontal. */
    public enum Orientation { Horizontal, Vertical }

    private int minimum;
    private int maximum = 100;
    private int value;
    private int pageStep = 10;
    private int singleStep = 1;
    private Orientation orientation = Orientation.Vertical;

    // Drag state
    private boolean dragging;
    private int dragStartValue;
    private int dragStartPos;

    /**
     * Smallest thumb length in pixels, so a huge range still leaves a thumb that can be grabbed.
     */
    private static final int HANDLE_MIN = 8;

    public QScrollBar() {
        setFocusPolicy(QWidget.FocusPolicy.ClickFocus);
    }

    // ==================== Value ====================

    public int minimum() { return minimum; }

    /**
     * Each bound setter clamps the current value without emitting VALUE_CHANGED.
     */
    public void setMinimum(int m) {
        this.minimum = m;
        clampValue();
        update();
    }

    public int maximum() { return maximum; }

    public void setMaximum(int m) {
        this.maximum = m;
        clampValue();
        update();
    }

    public int value() { return value; }

    /**
     * Sets the current scroll position. The value is clamped to [minimum, maximum].
     * Emits {@link #VALUE_CHANGED} and marks state dirty if the value changed.
     *
     * @param v the new scroll position
     */
    public void setValue(int v) {
        v = Math.max(minimum, Math.min(maximum, v));
        // Emitting only on a real change stops the feedback loop with an owning QScrollArea.
        if (this.value != v) {
            this.value = v;
            markStateDirty();
            emit(VALUE_CHANGED, v);
            update();
        }
    }

    public int pageStep() { return pageStep; }

    /**
     * Sets the page step — how much to scroll when clicking the track
     * on either side of the handle.
     *
     * @param s the page step in value units (minimum 1)
     */
    public void setPageStep(int s) { this.pageStep = Math.max(1, s); }

    public int singleStep() { return singleStep; }

    /**
     * Sets the single step — how much to scroll for small adjustments.
     *
     * @param s the single step in value units (minimum 1)
     */
    public void setSingleStep(int s) { this.singleStep = Math.max(1, s); }

    public Orientation orientation() { return orientation; }

    /**
     * Sets the scroll orientation.
     *
     * @param o {@link Orientation#Vertical} or {@link Orientation#Horizontal}
     */
    public void setOrientation(Orientation o) {
        this.orientation = o;
        update();
    }

    /**
     * Sets the minimum and maximum in one call; the current value is clamped to the new range.
     *
     * @param min the minimum scroll position
     * @param max the maximum scroll position
     */
    public void setRange(int min, int max) {
        // The minimum is applied first, so the value is clamped against the old maximum and then
        // the new one.
        setMinimum(min);
        setMaximum(max);
    }

    private void clampValue() {
        value = Math.max(minimum, Math.min(maximum, value));
    }

    // ==================== Handle geometry ====================

    private int handleSize() {
        int total = orientation == Orientation.Vertical ? height() : width();
        int range = maximum - minimum;
        if (range <= 0) return total;
        // With range > 0 and pageStep >= 1, this is non-positive only on int overflow.
        int denom = pageStep + range;
        if (denom <= 0) return total;
        // Example: track 100, pageStep 50, range 150 give 100 * 50 / 200 = 25 pixels.
        int size = total * pageStep / denom;
        return Math.max(HANDLE_MIN, Math.min(total, size));
    }

    private int handlePos() {
        int track = trackSize();
        int range = maximum - minimum;
        if (range <= 0) return 0;
        // Example: track 100, handle 25, range 150, value 75 give 75 * 75 / 150 = 37.
        return (value - minimum) * (track - handleSize()) / range;
    }

    private int trackSize() {
        return orientation == Orientation.Vertical ? height() : width();
    }

    private int valueFromPos(int pos) {
        int track = trackSize();
        int hl = handleSize();
        int range = maximum - minimum;
        if (range <= 0 || track <= hl) return minimum;
        // This is the inverse of handlePos with integer truncation. Example: pos 37 maps back to
        // 37 * 150 / 75 = 74, not 75.
        return minimum + pos * range / (track - hl);
    }

    // ==================== Paint ====================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;
        int w = width(), h = height();

        // Track background
        painter.fillRect(0, 0, w, h, QTheme.BG.scrollBarTrack);

        // Handle (filled rect with border outline)
        int hl = handleSize();
        int hp = handlePos();
        // Dragging takes priority over hover, and hover over the idle colour.
        QColor handleColor = dragging ? QTheme.BG.selected
            : isHovered() ? QTheme.BG.highlight : QTheme.BG.fore;
        QColor borderColor = dragging ? new QColor(0xFF66AAFF)
            : isHovered() ? new QColor(0xFF777777) : QTheme.BORDER.normal;
        if (orientation == Orientation.Vertical) {
            painter.fillRect(1, hp, w - 2, hl, handleColor);
            painter.setColor(borderColor);
            painter.drawRect(1, hp, w - 2, hl);
        } else {
            painter.fillRect(hp, 1, hl, h - 2, handleColor);
            painter.setColor(borderColor);
            painter.drawRect(hp, 1, hl, h - 2);
        }
    }

    // ==================== Mouse interaction ====================

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (event.button() != QMouseEvent.Button.Left) return;
        int pos = orientation == Orientation.Vertical ? event.y() : event.x();
        int hp = handlePos();
        int hl = handleSize();

        // A press on the thumb starts a drag. A press on the track moves one page toward the
        // click, clamped by setValue.
        if (pos >= hp && pos < hp + hl) {
            // Click on handle — start drag
            dragging = true;
            dragStartValue = value;
            dragStartPos = pos;
            // The mouse is grabbed for the drag and released in mouseReleaseEvent.
            grabMouse(this);
        } else if (pos < hp) {
            setValue(value - pageStep);
        } else {
            setValue(value + pageStep);
        }
        event.accept();
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        if (!dragging) return;
        int pos = orientation == Orientation.Vertical ? event.y() : event.x();
        // Motion is measured from the drag start, not from the last event, so rounding does not
        // build up. Example: range 150, free track 75, delta 10 gives +20.
        int delta = pos - dragStartPos;
        int track = trackSize() - handleSize();
        if (track <= 0) return;
        int newValue = dragStartValue + delta * (maximum - minimum) / track;
        setValue(newValue);
        event.accept();
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // Any button release ends the drag.
        dragging = false;
        releaseMouse();
        event.accept();
    }

    // ==================== Persistence ====================

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the value is stored. loadState clamps it to the range in effect at load time, so
        // the range should be set first.
        tag.putInt("value", value);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // This goes through setValue, so a restored value also emits VALUE_CHANGED when it
        // differs.
        if (tag.contains("value")) setValue(tag.getInt("value"));
    }

    // ==================== Size hint ====================

    @Override
    public QSize sizeHint() {
        if (orientation == Orientation.Vertical) return new QSize(14, 100);
        return new QSize(100, 14);
    }
}
