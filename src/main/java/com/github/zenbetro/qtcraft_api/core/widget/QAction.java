/*
 * Menu-style action that holds its text, enabled, checkable, checked and icon state, and fires
 * TRIGGERED and TOGGLED through a private signal context. The setters only store values and emit
 * nothing. trigger() flips the checked state and fires the signals. connect and emit pass through
 * to the helper, so listeners attached with connect receive what trigger fires.
 */
package com.github.zenbetro.qtcraft_api.core.widget;

import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotContext;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;

public class QAction {
    /**
     * The signal keys are static and shared by every QAction; each instance keeps its own
     * connections in its helper context.
     */
    public static final SignalKeyRunner TRIGGERED = SignalSlotUtil.createSignalRunner("actionTriggered");
    public static final SignalKeyConsumer<Boolean> TOGGLED = SignalSlotUtil.createSignalConsumer("actionToggled");

    private String text;
    private boolean enabled = true;
    private boolean checkable;
    private boolean checked;
    private Object icon;

    public QAction() {}
    public QAction(String text) { this.text = text; }

    public String text() { return text; }
    public void setText(String t) { this.text = t; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean e) { this.enabled = e; }
    public boolean isCheckable() { return checkable; }
    public void setCheckable(boolean c) { this.checkable = c; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean c) { this.checked = c; }
    public Object icon() { return icon; }
    public void setIcon(Object icon) { this.icon = icon; }

    public void trigger() {
        // A disabled action ignores trigger entirely: the state does not toggle and no signal
        // fires.
        if (!enabled) return;
        if (checkable) {
            // The state flips before TOGGLED is emitted, so listeners see the new value: an
            // unchecked action becomes true, TOGGLED carries true, then TRIGGERED follows.
            checked = !checked;
            emit(TOGGLED, checked);
        }
        emit(TRIGGERED);
    }

    private final ISignal signalHelper = new ISignal() {
        // Each QAction creates its own context, so connections made on one action are not seen by
        // another.
        private final SignalSlotContext ctx = SignalSlotUtil.create();

        @Override
        public SignalSlotContext getConnectContext() {
            return ctx;
        }
    };

    public <O, T> void connect(SignalKeyRunner signal, O slotObject, SlotKeyRunner<O> slotKey) {
        signalHelper.connect(signal, slotObject, slotKey);
    }

    public <O, T> void connect(SignalKeyConsumer<T> signal, O slotObject, SlotKeyConsumer<O, T> slotKey) {
        signalHelper.connect(signal, slotObject, slotKey);
    }

    public <T> void emit(SignalKeyConsumer<T> signal, T data) {
        signalHelper.emit(signal, data);
    }

    public <T> void emit(SignalKeyRunner signal) {
        signalHelper.emit(signal);
    }
}
