/*
 * Holds a checked flag and an optional text label, and draws a square box that shows a tick when
 * checked. Each change of state goes through setChecked, whether it comes from a click, toggle, a
 * bound QProperty or loadState. setChecked acts only when the value actually differs, and then
 * marks state dirty, emits TOGGLED and repaints. Listeners added by bindChecked and setOnClick are
 * connected to TOGGLED.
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
import net.minecraft.network.chat.Component;

/**
 * A checkbox with a text label. Toggles between checked and unchecked states.
 * Supports bidirectional state sync via QProperty and save/restore of checked state.
 */
public class QCheckBox extends QWidget {

    public static final SignalKeyConsumer<Boolean> TOGGLED =
            SignalSlotUtil.createSignalConsumer("toggled");

    private boolean checked;
    private Component text;

    private static final int BOX_SIZE = 14;
    private static final QColor CHECK_MARK = QColor.WHITE;
    private static final QColor TEXT_COLOR = QColor.WHITE;

    public QCheckBox() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    public QCheckBox(Component text) {
        this();
        this.text = text;
    }

    // ── Core API ──

    public boolean isChecked() { return checked; }

    /**
     * Returning early on an equal value means no signal fires; if a bound property echoes the
     * value back through onChange, the round trip ends here.
     */
    public void setChecked(boolean c) {
        if (this.checked != c) {
            this.checked = c;
            markStateDirty();
            emit(TOGGLED, c);
            update();
        }
    }

    /** Bind checked state to a QProperty, enabling bidirectional sync. */
    public QCheckBox bindChecked(QProperty<Boolean> prop) {
        // Takes the property's current value first, then follows later property changes and pushes
        // the checkbox's own toggles back to the property.
        setChecked(prop.get());
        prop.onChange(this::setChecked);
        connect(TOGGLED, this, new SlotKeyConsumer<>("bindChecked", (self, v) -> prop.set(v)));
        return this;
    }

    public void toggle() { setChecked(!checked); }

    public Component text() { return text; }
    public void setText(Component t) { this.text = t; update(); }

    /**
     * Convenience: set a callback to run when the box becomes checked.
     */
    public void setOnClick(Runnable action) {
        // Fires on every change to checked, including ones from setChecked, a bound property or
        // loadState, not just mouse clicks; unchecking never runs the action.
        SlotKeyConsumer<QWidget, Boolean> slot = SignalSlotUtil.createSlotConsumer("onClick", (s, v) -> {
            if (v) action.run();
        });
        connect(TOGGLED, this, slot);
    }

    // ── Events ──

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Every press that reaches this widget flips the state, whatever the mouse button.
        toggle();
        event.accept();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;

        QColor boxBg = checked ? QTheme.BG.selected : QTheme.BG.hover;
        QColor boxBorder = isHovered() ? QTheme.BORDER.hover : QTheme.BORDER.normal;

        // Centres the box vertically: a widget 22 pixels high puts it at y 4.
        int yOff = (height() - BOX_SIZE) / 2;

        p.fillRect(0, yOff, BOX_SIZE, BOX_SIZE, boxBg);
        p.setColor(boxBorder);
        p.drawRect(0, yOff, BOX_SIZE, BOX_SIZE);

        if (checked) {
            p.setColor(CHECK_MARK);
            p.drawText("\u2714", 1, yOff + 1);
        }

        if (text != null) {
            p.setColor(TEXT_COLOR);
            // The label starts 6 pixels right of the 14-pixel box, at x 20.
            p.drawText(text, BOX_SIZE + 6, (height() - p.textHeight()) / 2);
        }
    }

    // ── State ──

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("checked", checked);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("checked")) {
            // Restoring goes through setChecked, so a changed value emits TOGGLED and reaches any
            // bound property; a tag without the key leaves the state untouched.
            setChecked(tag.getBoolean("checked"));
        }
    }

    // ── sizeHint ──

    @Override
    public QSize sizeHint() {
        // Width is estimated at 8 pixels per character plus box and gap: a 6-character label gives
        // 48 + 14 + 10 = 72.
        int tw = (text != null ? text.getString().length() * 8 : 0) + BOX_SIZE + 10;
        return new QSize(tw, 22);
    }
}
