/*
 * Builder step for splitters that picks horizontal or vertical orientation and sets the handle
 * width; the two orientation calls overwrite each other.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.info.QSplitter;

public class SplitterCfg extends WidgetCfg<QSplitter, SplitterCfg> {
    public SplitterCfg(QSplitter w) {
        super(w);
    }

    public SplitterCfg horizontal() {
        w.setOrientation(QSplitter.Orientation.Horizontal);
        return this;
    }

    public SplitterCfg vertical() {
        w.setOrientation(QSplitter.Orientation.Vertical);
        return this;
    }

    public SplitterCfg handleWidth(int w) {
        // The parameter shadows the widget field, so the splitter is reached through this.w.
        this.w.setHandleWidth(w);
        return this;
    }
}
