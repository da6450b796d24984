/*
 * Builder step for spin boxes that sets the value and forwards each value change to an integer
 * handler.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSpinBox;

import java.util.function.Consumer;

public class SpinBoxCfg extends WidgetCfg<QSpinBox, SpinBoxCfg> {
    public SpinBoxCfg(QSpinBox w) {
        super(w);
    }

    public SpinBoxCfg value(int v) {
        w.setValue(v);
        return this;
    }

    public SpinBoxCfg onChange(Consumer<Integer> handler) {
        // The slot key is fixed as "onChange", the same key the slider and combo box configs use.
        w.connect(QSpinBox.VALUE_CHANGED, w, new SlotKeyConsumer<>("onChange", (s, v) -> handler.accept(v)));
        return this;
    }
}
