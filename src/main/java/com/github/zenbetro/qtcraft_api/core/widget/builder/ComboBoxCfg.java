/*
 * Builder step for combo boxes: it adds items, forwards index changes to a handler, and links the
 * selected text two-way to a string property.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.input.QComboBox;

import java.util.function.Consumer;

public class ComboBoxCfg extends WidgetCfg<QComboBox, ComboBoxCfg> {
    public ComboBoxCfg(QComboBox w) {
        super(w);
    }

    public ComboBoxCfg items(String... items) {
        // Items are appended in argument order after any that already exist; duplicates are kept.
        for (String item : items) w.addItem(item);
        return this;
    }

    public ComboBoxCfg onChange(Consumer<Integer> handler) {
        w.connect(QComboBox.CURRENT_INDEX_CHANGED, w, new SlotKeyConsumer<>("onChange", (s, idx) -> handler.accept(idx)));
        return this;
    }

    public ComboBoxCfg bind(QProperty<String> prop) {
        w.connect(QComboBox.CURRENT_INDEX_CHANGED, w, new SlotKeyConsumer<>("onBind", (s, idx) -> {
            // The range check means an index outside the item list, such as -1, leaves the
            // property unchanged.
            if (idx >= 0 && idx < w.count()) prop.set(w.itemText(idx));
        }));
        prop.onChange(v -> {
            // Selects the first item whose text equals the new value; a value that matches no item
            // leaves the selection as it is.
            for (int i = 0; i < w.count(); i++) {
                if (w.itemText(i).equals(v)) { w.setCurrentIndex(i); break; }
            }
        });
        return this;
    }
}
