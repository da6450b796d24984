/*
 * Fluent wrapper for a tree view whose single option, model, hands an item model to the widget and
 * returns this builder.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QTreeView;

public class TreeViewCfg extends WidgetCfg<QTreeView, TreeViewCfg> {
    public TreeViewCfg(QTreeView w) { super(w); }

    public TreeViewCfg model(QAbstractItemModel m) {
        w.setModel(m);
        return this;
    }
}
