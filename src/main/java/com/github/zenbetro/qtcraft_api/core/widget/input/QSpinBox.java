/*
 * Integer spin box whose value is always clamped to [minimum, maximum] by setValue, which every
 * change passes through: step buttons, arrow keys, range changes, property binding and state
 * loading. VALUE_CHANGED fires, and the state is marked dirty, only when the clamped value
 * actually differs, which also stops the two-way property binding from echoing forever. The value
 * is persisted under the "value" key.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.lwjgl.glfw.GLFW;

public class QSpinBox extends QWidget {

    /**
     * Carries the new value after clamping.
     */
    public static final SignalKeyConsumer<Integer> VALUE_CHANGED =
            SignalSlotUtil.createSignalConsumer("spinValueChanged");

    private int value;
    private int minimum;
    /**
     * Defaults give a range of 0..100 with the value at 0.
     */
    private int maximum = 100;
    private int step = 1;

    public QSpinBox() {
        setFocusPolicy(FocusPolicy.StrongFocus);
    }

    public int value() { return value; }

    public void setValue(int v) {
        // For example, with range 0..100, setValue(150) stores 100; setting the current value
        // again emits nothing and does not repaint.
        v = Math.max(minimum, Math.min(maximum, v));
        if (v != value) {
            value = v;
            markStateDirty();
            emit(VALUE_CHANGED, v);
            update();
        }
    }

    /**
     * A max below min is raised to min, so setRange(10, 5) gives 10..10; the current value is then
     * re-clamped.
     */
    public void setRange(int min, int max) { minimum = min; maximum = Math.max(min, max); setValue(value); }
    public void setMinimum(int m) { minimum = m; setValue(value); }
    public void setMaximum(int m) { maximum = m; setValue(value); }
    /**
     * A step of 0 or less becomes 1.
     */
    public void setStep(int s) { step = Math.max(1, s); }

    /**
     * Steps past a bound clamp: at 98 with step 5, stepUp gives 100.
     */
    public void stepUp() { setValue(value + step); }
    public void stepDown() { setValue(value - step); }

    /**
     * Pulls the property's value first, then listens both ways; because setValue ignores equal
     * values, an echo from the property does not re-emit.
     */
    public QSpinBox bindValue(QProperty<Integer> prop) {
        setValue(prop.get());
        prop.onChange(this::setValue);
        connect(VALUE_CHANGED, this, new SlotKeyConsumer<Object, Integer>("bindValue",
                (self, v) -> prop.set(v)));
        return this;
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // The rightmost 16 pixels are the buttons. At 80×24, a press with x > 64 and y < 12 steps
        // up; lower presses step down.
        int btnW = 16;
        int x = event.x();
        int h = height() / 2;
        if (x > width() - btnW) {
            if (event.y() < h) stepUp();
            else stepDown();
            event.accept();
        } else {
            setFocus();
            event.accept();
        }
    }

    @Override
    protected void keyPressEvent(QKeyEvent event) {
        if (event.keyCode() == GLFW.GLFW_KEY_UP || event.keyCode() == GLFW.GLFW_KEY_RIGHT) stepUp(); // Up, Right
        else if (event.keyCode() == GLFW.GLFW_KEY_DOWN || event.keyCode() == GLFW.GLFW_KEY_LEFT) stepDown(); // Down, Left
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;
        int btnW = 16;

        p.fillRect(0, 0, width(), height(), QTheme.BG.input);
        p.setColor(QTheme.BORDER.normal);
        p.drawRect(0, 0, width(), height());

        // Value text, vertically centered
        p.setColor(QTheme.TEXT.primary);
        String txt = String.valueOf(value);
        // Centres the text vertically, e.g. (24 - 8) / 2 = 8 for a text height of 8.
        p.drawText(txt, 4, (height() - p.textHeight()) / 2);

        // Up/down buttons
        int hh = height() / 2;
        p.fillRect(width() - btnW, 0, btnW, hh, QTheme.BG.fore);
        p.fillRect(width() - btnW, hh, btnW, hh, QTheme.BG.fore);
        p.setColor(QTheme.SPECIAL.arrow);
        p.drawText("\u25B2", width() - btnW + 3, hh / 2 - 2);
        p.drawText("\u25BC", width() - btnW + 3, hh + hh / 2 - 3);

        // Divider
        p.setColor(QTheme.BORDER.normal);
        p.fillRect(width() - btnW, 0, 1, height(), QTheme.BORDER.normal);
    }

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the value is saved; range and step are not.
        tag.putInt("value", value);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // Loading goes through setValue, so the saved value is clamped to the current range and
        // emits a signal if it differs. A missing key keeps the current value.
        if (tag.contains("value")) setValue(tag.getInt("value"));
    }

    @Override
    public QSize sizeHint() { return new QSize(80, 24); }
}
