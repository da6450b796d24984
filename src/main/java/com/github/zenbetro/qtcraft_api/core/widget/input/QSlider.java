/*
 * Integer slider that maps a value in minimum..maximum linearly onto the widget's width or height
 * and back. A press on the handle starts a drag with the mouse grabbed until release, while a
 * press elsewhere jumps the value to that spot. Every change, from mouse, setRange, bindValue or
 * loadState, goes through setValue, which clamps and emits VALUE_CHANGED only when the value
 * moves. paintEvent draws groove, fill and handle from the same handleCenter mapping, and only the
 * value is saved and loaded.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Draggable slider widget, analogous to QSlider.
 * <p>
 * Supports horizontal and vertical orientations with a handle
 * that can be dragged or clicked to change the value.
 */
public class QSlider extends QWidget {

    public enum Orientation { Horizontal, Vertical }

    /**
     * Carries the new clamped value; not emitted when a set leaves the value unchanged.
     */
    public final static SignalKeyConsumer<Integer> VALUE_CHANGED = SignalSlotUtil.createSignalConsumer("sliderValueChanged");

    private int value = 0;
    private int minimum = 0;
    private int maximum = 100;
    private Orientation orientation = Orientation.Horizontal;

    // Drag state
    private boolean dragging = false;
    /**
     * Distance from the handle center to the pressed point, kept so dragging does not snap the
     * handle center under the pointer.
     */
    private int dragOff = 0;

    // Layout constants
    private static final int GROOVE_SIZE = 4;
    /**
     * Side of the square handle; a press within half of it before handleCenter, or less than half
     * after, counts as a handle hit.
     */
    private static final int HANDLE_SIZE = 12;

    public QSlider() { setFocusPolicy(FocusPolicy.ClickFocus); }

    public int value() { return value; }

    public void setValue(int v) {
        // With range 0..100, 150 becomes 100 and -5 becomes 0. An unchanged value returns without
        // emitting, which is what ends the echo in bindValue.
        v = Math.max(minimum, Math.min(maximum, v));
        if (v != value) {
            value = v;
            markStateDirty();
            emit(VALUE_CHANGED, v);
            update();
        }
    }

    public void setRange(int min, int max) {
        this.minimum = min;
        // A max below min is raised to min, giving a single-value range; the current value is then
        // re-clamped and emits if it moved.
        this.maximum = Math.max(min, max);
        setValue(value);
    }

    public Orientation orientation() { return orientation; }
    public void setOrientation(Orientation o) { this.orientation = o; update(); }

    public QSlider bindValue(QProperty<Integer> prop) {
        // Both directions go through setValue, whose change check stops the loop when the property
        // writes back the same value.
        setValue(prop.get());
        prop.onChange(v -> setValue(v));
        connect(VALUE_CHANGED, this, new SlotKeyConsumer<>("bindValue",
                (self, v) -> prop.set(v)));
        return this;
    }

    private int handleCenter() {
        // Pixel offsets truncate: width 200, range 0..100, value 25 gives 50. Vertical sliders
        // flip it so the minimum sits at the bottom, giving 150 for height 200. An empty range
        // puts the handle at offset 0.
        if (maximum <= minimum) return 0;
        int pos = (value - minimum) * trackSize() / (maximum - minimum);
        if (orientation == Orientation.Vertical) pos = trackSize() - pos;
        return pos;
    }

    private int valueAtPos(int pos) {
        // Inverse of handleCenter with the same truncation: pos 50 on width 200 over 0..100 gives
        // 25. Positions outside the track give values outside the range, which setValue then
        // clamps.
        if (maximum <= minimum) return minimum;
        if (orientation == Orientation.Vertical) pos = trackSize() - pos;
        return minimum + pos * (maximum - minimum) / trackSize();
    }

    private int trackSize() {
        return orientation == Orientation.Horizontal ? width() : height();
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        int pos = orientation == Orientation.Horizontal ? event.x() : event.y();
        int hc = handleCenter();
        // A hit starts a drag and grabs the mouse for this widget until release; any other press
        // sets the value at that point at once.
        if (pos >= hc - HANDLE_SIZE / 2 && pos < hc + HANDLE_SIZE / 2) {
            dragging = true;
            dragOff = pos - hc;
            QWidget.grabMouse(this);
        } else {
            setValue(valueAtPos(pos));
        }
        event.accept();
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        if (!dragging) return;
        // Subtracting dragOff keeps the grabbed point of the handle under the pointer.
        int pos = (orientation == Orientation.Horizontal ? event.x() : event.y()) - dragOff;
        setValue(valueAtPos(pos));
        event.accept();
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // releaseMouse runs on every release, including after a press that jumped the value
        // instead of dragging.
        dragging = false;
        QWidget.releaseMouse();
        event.accept();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;

        int hc = handleCenter();
        boolean hov = isHovered() || dragging;
        // Dragging outranks hovering for the handle color.
        QColor handleColor = dragging ? QTheme.BG.selected : hov ? QTheme.BG.hover : QTheme.BG.fore;

        if (orientation == Orientation.Horizontal) {
            int gy = (height() - GROOVE_SIZE) / 2;
            p.fillRect(0, gy, width(), GROOVE_SIZE, QTheme.BG.scrollBarTrack);
            // The fill runs from the left edge to the handle center and is skipped at the minimum;
            // at either end of the range the handle overhangs the widget edge by half its size.
            if (value > minimum) p.fillRect(0, gy, hc, GROOVE_SIZE, QTheme.BG.sliderFill);
            p.fillRoundRect(hc - HANDLE_SIZE / 2, (height() - HANDLE_SIZE) / 2,
                    HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE / 2f, handleColor);
            p.setColor(QTheme.BORDER.hover);
            p.drawRoundRect(hc - HANDLE_SIZE / 2, (height() - HANDLE_SIZE) / 2,
                    HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE / 2, 1.0f);
        } else {
            int gx = (width() - GROOVE_SIZE) / 2;
            p.fillRect(gx, 0, GROOVE_SIZE, height(), QTheme.BG.scrollBarTrack);
            // Vertical fill runs from the handle center down to the bottom, matching the flipped
            // mapping where the minimum is at the bottom.
            if (value > minimum) p.fillRect(gx, hc, GROOVE_SIZE, height() - hc, QTheme.BG.sliderFill);
            p.fillRoundRect((width() - HANDLE_SIZE) / 2, hc - HANDLE_SIZE / 2,
                    HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE / 2f, handleColor);
            p.setColor(QTheme.BORDER.hover);
            p.drawRoundRect((width() - HANDLE_SIZE) / 2, hc - HANDLE_SIZE / 2,
                    HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE / 2, 1.0f);
        }
    }

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the value is stored; range and orientation are not.
        tag.putInt("value", value);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // Loading goes through setValue, so the stored value is clamped to the current range and
        // emits VALUE_CHANGED when it differs.
        if (tag.contains("value")) setValue(tag.getInt("value"));
    }

    @Override
    public QSize sizeHint() {
        // 120 px along the slider, and 8 px more than the handle across it.
        if (orientation == Orientation.Horizontal) return new QSize(120, HANDLE_SIZE + 8);
        return new QSize(HANDLE_SIZE + 8, 120);
    }
}
