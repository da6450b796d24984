/*
 * Builder step for check boxes, with a direct checked setter and a two-way link to a boolean
 * property.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCheckBox;

public class CheckBoxCfg extends WidgetCfg<QCheckBox, CheckBoxCfg> {
    public CheckBoxCfg(QCheckBox w) {
        super(w);
    }

    public CheckBoxCfg checked(boolean c) {
        w.setChecked(c);
        return this;
    }

    public CheckBoxCfg bind(QProperty<Boolean> prop) {
        // Links both ways: a TOGGLED signal writes into the property, and a property change sets
        // the box's checked state.
        w.connect(QCheckBox.TOGGLED, w, new SlotKeyConsumer<>("onToggle", (s, v) -> prop.set(v)));
        prop.onChange(v -> w.setChecked(v));
        return this;
    }
}
