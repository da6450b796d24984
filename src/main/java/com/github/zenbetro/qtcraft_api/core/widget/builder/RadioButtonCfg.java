/*
 * Builder step for radio buttons, with a checked setter and a two-way link to a boolean property.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.button.QRadioButton;

public class RadioButtonCfg extends WidgetCfg<QRadioButton, RadioButtonCfg> {
    public RadioButtonCfg(QRadioButton w) {
        super(w);
    }

    public RadioButtonCfg checked(boolean c) {
        w.setChecked(c);
        return this;
    }

    public RadioButtonCfg bind(QProperty<Boolean> prop) {
        // TOGGLED writes each new state into the property, and a property change sets the button's
        // checked state, so either side can drive the other.
        w.connect(QRadioButton.TOGGLED, w, new SlotKeyConsumer<>("bind", (s, v) -> prop.set(v)));
        prop.onChange(v -> w.setChecked(v));
        return this;
    }
}
