/*
 * Shows where value lies between minimum and maximum as a bar inside a one-pixel border. The bar
 * fills from the left when horizontal or from the bottom when vertical, with the integer
 * percentage centered on top. Setters keep value inside the current range. Only value is saved and
 * restored, and on load it passes back through setValue's clamp.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Progress indicator for displaying completion percentage.
 * Supports horizontal and vertical orientation with optional text overlay.
 *
 * <pre>{@code
 * QProgressBar bar = new QProgressBar();
 * bar.setRange(0, 100);
 * bar.setValue(50);
 * }</pre>
 */
public class QProgressBar extends QWidget {

    /**
     * Defaults to the range 0..100 with value 0.
     */
    private int minimum, maximum = 100, value;
    public enum Orientation { Horizontal, Vertical }

    private Orientation orientation = Orientation.Horizontal;
    private boolean textVisible = true;

    public QProgressBar() {
        setFocusPolicy(FocusPolicy.NoFocus);
    }

    @Override
    protected boolean isCustomBackgroundPainted() { return true; }

    public int minimum() { return minimum; }

    /**
     * Raising the minimum pulls value up with it: value 30 followed by setMinimum(50) leaves value
     * at 50.
     */
    public void setMinimum(int m) { this.minimum = m; if (value < m) value = m; update(); }

    public int maximum() { return maximum; }

    public void setMaximum(int m) { this.maximum = m; if (value > m) value = m; update(); }

    public int value() { return value; }

    public void setValue(int v) {
        // Clamped into [minimum, maximum]: with range 0..100, setValue(150) stores 100.
        this.value = Math.max(minimum, Math.min(maximum, v));
        markStateDirty();
        update();
    }

    /**
     * 快捷设置数值范围。
     */
    public void setRange(int min, int max) { setMinimum(min); setMaximum(max); }

    public Orientation orientation() { return orientation; }

    public void setOrientation(Orientation o) { this.orientation = o; update(); }

    public boolean textVisible() { return textVisible; }

    public void setTextVisible(boolean v) { this.textVisible = v; update(); }

    public int percentage() {
        int range = maximum - minimum;
        if (range == 0) return 0;
        // Integer division truncates: value 50 in range 0..200 gives 25, and value 1 in range 0..3
        // gives 33.
        return (value - minimum) * 100 / range;
    }

    public String text() { return percentage() + "%"; }

    // ============ 渲染 ============

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // 背景
        if (qssBackgroundColor() != null) {
            painter.fillRect(0, 0, width(), height(), qssBackgroundColor());
        } else {
            painter.fillRect(0, 0, width(), height(), QTheme.BG.dark);
        }
        painter.setColor(QTheme.BORDER.normal);
        painter.drawRect(0, 0, width(), height());

        // 填充条
        float ratio = Math.max(0, Math.min(1, (float)(value - minimum) / (maximum - minimum)));
        // ratio is clamped to 0..1. With an empty range it is NaN, the int casts below then give
        // 0, and no fill is drawn.
        int fillW, fillH;
        if (orientation == Orientation.Horizontal) {
            // The fill lies inside the 1-pixel border, so it spans at most width - 2.
            fillW = (int)((width() - 2) * ratio);
            fillH = height() - 2;
        } else {
            fillW = width() - 2;
            fillH = (int)((height() - 2) * ratio);
        }
        if (fillW > 0 && fillH > 0) {
            if (orientation == Orientation.Horizontal) {
                painter.fillRect(1, 1, fillW, fillH, QTheme.BG.progressFill);
            } else {
                // A vertical fill grows up from the bottom edge: height 52 at 50% gives fillH 25,
                // drawn from y 26.
                painter.fillRect(1, height() - 1 - fillH, fillW, fillH, QTheme.BG.progressFill);
            }
        }

        // 文本
        if (textVisible) {
            painter.setColor(QTheme.TEXT.primary);
            String t = text();
            int tw = painter.textWidth(t);
            // The label uses the theme's primary text color whatever the stylesheet foreground is.
            painter.drawText(t, (width() - tw) / 2, (height() - painter.textHeight()) / 2);
        }
    }

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("value", value);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // A loaded value is clamped to the range in force at load time.
        if (tag.contains("value")) setValue(tag.getInt("value"));
    }

    @Override
    public QSize sizeHint() {
        return orientation == Orientation.Horizontal
                ? new QSize(50, 18) : new QSize(18, 50);
    }
}
