/*
 * Builder step for status bars that shows a message on the bar when configured and returns this
 * for chaining.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.info.QStatusBar;

public class StatusBarCfg extends WidgetCfg<QStatusBar, StatusBarCfg> {
    public StatusBarCfg(QStatusBar w) {
        super(w);
    }

    public StatusBarCfg message(String msg) {
        w.showMessage(msg);
        return this;
    }
}
