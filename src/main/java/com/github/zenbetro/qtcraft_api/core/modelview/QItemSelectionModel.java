package com.github.zenbetro.qtcraft_api.core.modelview;

/**
 * 项选择模型 — 对应 Qt 的 QItemSelectionModel。
 *
 * <p>记录视图中选中的项。这里只支持单选：选中一项即取代之前的选择。</p>
 *
 * <pre>{@code
 * QItemSelectionModel selection = new QItemSelectionModel(model);
 * selection.select(model.index(2, 0));
 * selection.isSelected(model.index(2, 0)); // true，索引按值比较
 * }</pre>
 */
public class QItemSelectionModel {

    private QModelIndex selected = QModelIndex.INVALID;

    /**
     * The model may be null (views make one before they have a model). It is not kept: a
     * selection is compared by index value alone.
     */
    public QItemSelectionModel(QAbstractItemModel model) {}

    /** 选中一项，取代之前的选择 */
    public void select(QModelIndex index) {
        selected = index;
    }

    /** 是否选中；无效索引从不算选中 */
    public boolean isSelected(QModelIndex index) {
        return index.isValid() && index.equals(selected);
    }
}
