/*
 * Builder step for sliders: set a value, forward value changes to a handler, or bind the value to
 * an integer property through the slider's own binding.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;

import java.util.function.Consumer;

public class SliderCfg extends WidgetCfg<QSlider, SliderCfg> {
    public SliderCfg(QSlider w) {
        super(w);
    }

    public SliderCfg onChange(Consumer<Integer> handler) {
        // Each call registers a slot under the same key "onChange"; how the slider's connect
        // treats a second slot with that key is up to it.
        w.connect(QSlider.VALUE_CHANGED, w, new SlotKeyConsumer<>("onChange", (s, v) -> handler.accept(v)));
        return this;
    }

    public SliderCfg bind(QProperty<Integer> prop) {
        w.bindValue(prop);
        return this;
    }

    public SliderCfg value(int v) {
        w.setValue(v);
        return this;
    }
}
