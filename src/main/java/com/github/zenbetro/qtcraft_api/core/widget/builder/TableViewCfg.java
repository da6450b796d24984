/*
 * Fluent setters for a table view: each call forwards one value to the wrapped widget and returns
 * this builder so calls can be chained.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QTableView;

public class TableViewCfg extends WidgetCfg<QTableView, TableViewCfg> {
    public TableViewCfg(QTableView w) { super(w); }

    public TableViewCfg model(QAbstractItemModel m) {
        w.setModel(m);
        return this;
    }

    public TableViewCfg itemHeight(int h) {
        w.setItemHeight(h);
        return this;
    }
}
