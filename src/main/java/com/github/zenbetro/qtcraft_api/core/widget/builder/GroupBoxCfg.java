/*
 * Builder step for group boxes that forwards the checkable and checked flags to the box, each
 * returning this so calls chain.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.container.QGroupBox;

public class GroupBoxCfg extends WidgetCfg<QGroupBox, GroupBoxCfg> {
    public GroupBoxCfg(QGroupBox w) {
        super(w);
    }

    public GroupBoxCfg checkable(boolean c) {
        w.setCheckable(c);
        return this;
    }

    public GroupBoxCfg checked(boolean c) {
        w.setChecked(c);
        return this;
    }
}
