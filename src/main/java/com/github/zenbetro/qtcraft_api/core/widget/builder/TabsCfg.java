/*
 * Builds tab pages: each tab call makes a new page widget, fills it through a column context and
 * adds it under the title, so tabs appear in call order.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.layout.Col;
import com.github.zenbetro.qtcraft_api.core.widget.container.QTabWidget;

import java.util.function.Consumer;

public class TabsCfg extends WidgetCfg<QTabWidget, TabsCfg> {
    TabsCfg(QTabWidget w) { super(w); }

    public TabsCfg tab(String title, Consumer<Col> block) {
        QWidget page = new QWidget();
        Col col = new Col(page);
        // The block runs before addTab, so the page is already filled when it is added.
        block.accept(col);
        w.addTab(page, title);
        return this;
    }

    public TabsCfg onChange(Consumer<Integer> handler) {
        // The handler gets the index carried by the current-changed signal; the slot's self
        // argument is dropped.
        w.connect(QTabWidget.CURRENT_CHANGED, w,
                new SlotKeyConsumer<>("onChange", (self, idx) -> handler.accept(idx)));
        return this;
    }
}
