/*
 * Fluent setup for a toggle button, where bind keeps a boolean property and the checked state in
 * step from both sides.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QToggleButton;

public class ToggleButtonCfg extends WidgetCfg<QToggleButton, ToggleButtonCfg> {
    public ToggleButtonCfg(QToggleButton w) { super(w); }

    public ToggleButtonCfg checked(boolean c) {
        w.setChecked(c);
        return this;
    }

    public ToggleButtonCfg bind(QProperty<Boolean> prop) {
        // On each click the property is set to the checked state, which the button has already
        // flipped.
        w.connect(QPushButton.CLICKED, w,
                new SlotKeyRunner("bind", self -> prop.set(w.isChecked())));
        // Reverse direction: each property change sets the checked state, so together with the
        // click slot the binding works both ways.
        prop.onChange(v -> w.setChecked(v));
        return this;
    }

    /**
     * The action is stored on the widget through setOnClick.
     */
    public ToggleButtonCfg onClick(Runnable action) {
        w.setOnClick(action);
        return this;
    }
}
