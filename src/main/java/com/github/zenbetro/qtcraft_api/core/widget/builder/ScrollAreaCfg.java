/*
 * Builder step for scroll areas; its one option forwards the widget-resizable flag to the scroll
 * area and returns this.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.container.QScrollArea;

public class ScrollAreaCfg extends WidgetCfg<QScrollArea, ScrollAreaCfg> {
    public ScrollAreaCfg(QScrollArea w) {
        super(w);
    }

    public ScrollAreaCfg widgetResizable(boolean r) {
        w.setWidgetResizable(r);
        return this;
    }
}
