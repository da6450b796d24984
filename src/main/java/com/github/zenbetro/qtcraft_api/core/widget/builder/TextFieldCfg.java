/*
 * Fluent setup for a single-line text field: placeholder and text are set directly, bind hands a
 * string property to the widget's two-way binding, and onChange relays text-changed signals.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;

import java.util.function.Consumer;

public class TextFieldCfg extends WidgetCfg<QLineEdit, TextFieldCfg> {
    public TextFieldCfg(QLineEdit w) { super(w); }

    public TextFieldCfg placeholder(String p) {
        w.setPlaceholderText(p);
        return this;
    }

    public TextFieldCfg text(String t) {
        w.setText(t);
        return this;
    }

    public TextFieldCfg bind(QProperty<String> prop) {
        w.twoWayBind(prop);
        return this;
    }

    public TextFieldCfg onChange(Consumer<String> handler) {
        // The slot ignores its self argument and passes only the new text to the handler.
        w.connect(QLineEdit.TEXT_CHANGED, w, new SlotKeyConsumer<>("onChange", (self, v) -> handler.accept(v)));
        return this;
    }
}
