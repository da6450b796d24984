/*
 * Wraps a private copy of a string list as a flat, single-column model where row i is element i
 * and the display role returns its text. Mutators change the list and then emit one signal with
 * the affected row, while setStringList replaces the whole copy and ends with endResetModel.
 * Indexes carry no internal pointer, so a row number is all that ties an index to an element.
 */
package com.github.zenbetro.qtcraft_api.core.modelview;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串列表模型 — 对应 Qt 的 QStringListModel。
 *
 * <p>基于字符串列表的一维模型。</p>
 *
 * <pre>{@code
 * QStringListModel model = new QStringListModel(List.of("Alpha", "Beta", "Gamma"));
 *
 * // 动态修改
 * model.insert(0, "Delta");
 * model.remove(2);
 * model.set(0, "Updated");
 *
 * // 获取数据
 * Object text = model.data(model.index(0, 0, QModelIndex.INVALID), 0);
 * }</pre>
 */
public class QStringListModel extends QAbstractItemModel {

    private List<String> items = new ArrayList<>();

    public QStringListModel() {}

    public QStringListModel(List<String> items) {
        // Copies the argument so later changes to the caller's list do not reach the model.
        this.items = new ArrayList<>(items);
    }

    /** 设置字符串列表 */
    public void setStringList(List<String> items) {
        this.items = new ArrayList<>(items);
        endResetModel();
    }

    /** 获取字符串列表 */
    public List<String> stringList() {
        // Returns a copy; edits to it do not change the model.
        return new ArrayList<>(items);
    }

    /** 插入字符串 */
    public void insert(int index, String text) {
        // No range check here: List.add throws IndexOutOfBoundsException for an index outside
        // 0..size, before any signal.
        items.add(index, text);
        emit(ROWS_INSERTED, index);
    }

    /** 移除字符串 */
    public void remove(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            emit(ROWS_REMOVED, index);
        }
    }

    /** 设置字符串 */
    public void set(int index, String text) {
        if (index >= 0 && index < items.size()) {
            items.set(index, text);
            emit(DATA_CHANGED, index);
        }
    }

    /** 获取字符串 */
    public String get(int index) {
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    @Override
    public int rowCount(QModelIndex parent) {
        return parent.isValid() ? 0 : items.size();
    }

    @Override
    public int columnCount(QModelIndex parent) {
        return 1;
    }

    @Override
    public Object data(QModelIndex index, int role) {
        // The range check also covers indexes made before a removal shrank the list.
        if (!index.isValid() || index.row() < 0 || index.row() >= items.size()) {
            return null;
        }
        if (role == 0) { // DisplayRole
            return items.get(index.row());
        }
        return null;
    }

    @Override
    public boolean setData(QModelIndex index, Object value, int role) {
        // Only the display role is stored, as text.
        if (role != 0 || !index.isValid() || index.row() >= items.size()) return false;
        set(index.row(), value != null ? value.toString() : null);
        return true;
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        if (!parent.isValid() && row >= 0 && row < items.size() && column == 0) {
            // The internal pointer stays null; data() reads by row number.
            return new QModelIndex(row, column, parent, null);
        }
        return QModelIndex.INVALID;
    }
}
