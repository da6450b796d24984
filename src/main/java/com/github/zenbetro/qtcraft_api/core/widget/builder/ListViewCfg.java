/*
 * Builder step for list views: attach any item model, or build a string-list model from the given
 * strings.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QStringListModel;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QListView;

import java.util.Arrays;

public class ListViewCfg extends WidgetCfg<QListView, ListViewCfg> {
    public ListViewCfg(QListView w) {
        super(w);
    }

    public ListViewCfg model(QAbstractItemModel m) {
        w.setModel(m);
        return this;
    }

    /**
     * Each call builds a new model and replaces the current one rather than adding to it;
     * Arrays.asList wraps the array as a fixed-size list.
     */
    public ListViewCfg items(String... items) {
        QStringListModel m = new QStringListModel();
        m.setStringList(Arrays.asList(items));
        w.setModel(m);
        return this;
    }
}
