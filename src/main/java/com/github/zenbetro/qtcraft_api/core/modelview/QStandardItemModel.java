/*
 * Keeps a tree of QStandardItem nodes under a list of top-level row items and exposes it through
 * the QAbstractItemModel index API. Each item finds its owning model by climbing parents to the
 * first one whose model field is set. setModel pushes that field down a subtree when rows are
 * attached and clears it when they are detached. Item setters emit DATA_CHANGED only when the item
 * is attached and the value really changes, and the model maps the item back to a row by searching
 * the tree. With more than one column, each top-level item is a row whose children are its cells,
 * so index and parent treat the first two levels as a flat grid.
 */
package com.github.zenbetro.qtcraft_api.core.modelview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 标准项模型 — 对应 Qt 的 QStandardItemModel。
 *
 * <p>最常用的项模型，提供层级结构和数据角色。</p>
 *
 * <pre>{@code
 * // 构造树结构
 * QStandardItemModel model = new QStandardItemModel();
 * QStandardItemModel.QStandardItem root = new QStandardItemModel.QStandardItem("Root");
 * QStandardItemModel.QStandardItem child1 = new QStandardItemModel.QStandardItem("Child 1");
 * root.appendChild(child1);
 * child1.appendChild(new QStandardItemModel.QStandardItem("Grandchild"));
 * model.appendRow(root);
 *
 * // 复选状态
 * child1.setCheckable(true);
 * child1.setChecked(true);
 * }</pre>
 */
public class QStandardItemModel extends QAbstractItemModel {

    // ============================================================
    // 标准项
    // ============================================================

    public static class QStandardItem {
        private String text;
        private Object icon;
        private boolean checkable;
        private boolean checked;
        /**
         * Holds every role except 0, and except 6 for checkable items; data() answers those two
         * from text and checked instead.
         */
        private final Map<Integer, Object> roleData = new HashMap<>();
        private QStandardItem parent;
        private final List<QStandardItem> children = new ArrayList<>();
        /**
         * Set on every node of an attached subtree by setModel and null once detached;
         * package-private so the model can assign it.
         */
        QStandardItemModel model;

        void setModel(QStandardItemModel m) {
            model = m;
            // 递归传播到子项
            for (QStandardItem child : children) {
                child.setModel(m);
            }
        }

        /**
         * Checks its own field first, then climbs parents, so an item attached through an ancestor
         * still finds the model. It returns null for a detached subtree, and the setters then skip
         * notification.
         */
        QStandardItemModel findModel() {
            if (model != null) return model;
            if (parent != null) return parent.findModel();
            return null;
        }

        public QStandardItem() {}

        public QStandardItem(String text) {
            this.text = text;
        }

        public String text() { return text; }
        public void setText(String t) {
            // Objects.equals makes null-to-null and equal text no-ops, so no DATA_CHANGED is
            // emitted for them.
            if (!Objects.equals(text, t)) {
                text = t;
                QStandardItemModel model = findModel();
                if (model != null) model.emitDataChanged(this);
            }
        }

        public Object icon() { return icon; }
        /**
         * Unlike the text, check and data setters, the icon and checkable setters emit nothing.
         */
        public void setIcon(Object icon) { this.icon = icon; }

        public boolean isCheckable() { return checkable; }
        public void setCheckable(boolean c) { this.checkable = c; }

        public boolean isChecked() { return checked; }
        public void setChecked(boolean c) {
            if (this.checked != c) {
                this.checked = c;
                QStandardItemModel model = findModel();
                if (model != null) model.emitDataChanged(this);
            }
        }

        public void setData(int role, Object value) {
            Object old = roleData.get(role);
            if (!Objects.equals(old, value)) {
                roleData.put(role, value);
                QStandardItemModel model = findModel();
                if (model != null) model.emitDataChanged(this);
            }
        }

        public Object data(int role) {
            // Role 0 always reads the text field, even if setData stored a value under role 0 in
            // roleData; role 6 falls through to roleData when the item is not checkable.
            if (role == 0) return text;
            if (role == 6 && checkable) return checked; // CheckStateRole
            return roleData.get(role);
        }

        public QStandardItem parent() { return parent; }
        public List<QStandardItem> children() {
            return Collections.unmodifiableList(children);
        }
        public int childCount() { return children.size(); }
        public QStandardItem child(int i) {
            return (i >= 0 && i < children.size()) ? children.get(i) : null;
        }
        /**
         * Finds the position among the parent's children by identity. A parentless item, including
         * every top-level row, reports 0, so the model uses rootItems.indexOf for those; -1 means
         * the parent's list no longer holds this item.
         */
        public int row() {
            if (parent == null) return 0;
            for (int i = 0; i < parent.children.size(); i++) {
                if (parent.children.get(i) == this) return i;
            }
            return -1;
        }

        /**
         * The child is linked and appended before notifying, so child.row() is its new last
         * position, e.g. 2 when two children already existed. The signal carries only that row,
         * not the parent.
         */
        public void appendChild(QStandardItem child) {
            child.parent = this;
            children.add(child);
            QStandardItemModel m = findModel();
            if (m != null) {
                child.setModel(m); // 递归设置子项和其子项的 model
                m.emit(ROWS_INSERTED, child.row());
            }
        }

        /**
         * Matches by equals through indexOf, and the row is captured before removal so the signal
         * reports where the child was. findModel runs after the detach and still reaches the model
         * through this item.
         */
        public void removeChild(QStandardItem child) {
            int row = children.indexOf(child);
            if (row >= 0) {
                children.remove(row);
                child.setModel(null);
                child.parent = null;
                QStandardItemModel m = findModel();
                if (m != null) m.emit(ROWS_REMOVED, row);
            }
        }
    }

    // ============================================================
    // 模型
    // ============================================================

    private final List<QStandardItem> rootItems = new ArrayList<>();
    /**
     * Grid width: above 1, index() and item() read cells from a row item's children.
     */
    private int columns = 1;
    /**
     * Header titles keyed by column; any int may be a key, including columns beyond the grid
     * width.
     */
    private final Map<Integer, String> columnHeaders = new HashMap<>();

    public QStandardItemModel() {}

    /**
     * 构造具有指定行列的模型。
     */
    public QStandardItemModel(int rows, int columns) {
        // Builds a grid: each root item gets one child per column. For example (2, 3) creates 2
        // row items with 3 cells each, 8 items in all. With one column the row item is the cell, as
        // in index(), and gets no child. No signals are emitted during construction.
        this.columns = columns;
        for (int i = 0; i < rows; i++) {
            QStandardItem rowItem = new QStandardItem();
            rootItems.add(rowItem);
            for (int j = 0; columns > 1 && j < columns; j++) {
                QStandardItem colItem = new QStandardItem();
                colItem.parent = rowItem;
                rowItem.children.add(colItem);
            }
        }
        // Attaches after the grid is built so setModel reaches the cell children too.
        for (QStandardItem item : rootItems) {
            item.setModel(this);
        }
    }

    /** 追加一行 */
    public void appendRow(QStandardItem item) {
        rootItems.add(item);
        item.setModel(this); // 递归传播到子项
        // The new row is always last, so its index is size minus 1.
        emit(ROWS_INSERTED, rootItems.size() - 1);
    }

    /** 追加文本行 */
    public void appendRow(String text) {
        appendRow(new QStandardItem(text));
    }

    /** 移除行 */
    public void removeRow(int row) {
        if (row >= 0 && row < rootItems.size()) {
            // Detached before removal, so later setters on a kept reference no longer emit to this
            // model.
            rootItems.get(row).setModel(null); // 递归清除
            rootItems.remove(row);
            emit(ROWS_REMOVED, row);
        }
    }

    /** 取出行（从模型中移除，但项仍有效） */
    public QStandardItem takeRow(int row) {
        if (row >= 0 && row < rootItems.size()) {
            // Unlike removeRow, no ROWS_REMOVED is emitted; the returned item keeps its children.
            QStandardItem item = rootItems.remove(row);
            item.setModel(null); // 递归清除
            return item;
        }
        return null;
    }

    /** 取出子项 */
    public QStandardItem takeChild(QStandardItem parent, int row) {
        if (parent != null && row >= 0 && row < parent.children.size()) {
            // Works on any parent, attached or not, and emits no signal.
            QStandardItem child = parent.children.remove(row);
            child.setModel(null); // 递归清除
            child.parent = null;
            return child;
        }
        return null;
    }

    /** 清空模型 */
    public void clear() {
        for (QStandardItem item : rootItems) {
            item.setModel(null); // 递归清除
        }
        rootItems.clear();
        // One MODEL_RESET stands in for per-row removal signals.
        emit(MODEL_RESET);
    }

    /** 通知视图某个项数据已变更 */
    void emitDataChanged(QStandardItem item) {
        // lookupIndex searches the whole tree depth-first, so cost grows with item count; an item
        // it cannot find emits nothing.
        QModelIndex idx = lookupIndex(item);
        if (idx.isValid()) {
            // A grid cell reports its row item's row, not its column under the row item.
            emit(DATA_CHANGED, columns > 1 && rootItems.contains(item.parent()) ? rootItems.indexOf(item.parent()) : idx.row());
        }
    }

    /**
     * Set by beginInsertRows: the parent item's row for a valid parent index, -1 for the root.
     */
    private int insertTransactionParentRow = -1;
    private List<QStandardItem> insertTransactionItems;

    /** 开始批量插入 */
    public void beginInsertRows(QModelIndex parent, int first, int last) {
        if (parent.isValid()) {
            Object ptr = parent.internalPointer();
            // A valid parent whose pointer is not an item leaves the previous value in place.
            if (ptr instanceof QStandardItem p) {
                insertTransactionParentRow = p.row();
            }
        } else {
            insertTransactionParentRow = -1;
        }
        insertTransactionItems = new ArrayList<>();
    }

    /** 结束批量插入 */
    public void endInsertRows() {
        insertTransactionItems = null;
        // Ends the batch with a single MODEL_RESET instead of per-row insert signals.
        emit(MODEL_RESET);
    }

    /** 获取项 */
    public QStandardItem item(int row) {
        return (row >= 0 && row < rootItems.size()) ? rootItems.get(row) : null;
    }

    public QStandardItem item(int row, int column) {
        QStandardItem rowItem = item(row);
        if (rowItem == null) return null;
        // With a single column the row item itself is the cell, as in index().
        if (columns == 1) return column == 0 ? rowItem : null;
        return (column >= 0 && column < rowItem.childCount()) ? rowItem.child(column) : null;
    }

    // ---- QAbstractItemModel 实现 ----

    @Override
    public int rowCount(QModelIndex parent) {
        // An invalid parent means the root, so top-level rows are counted; for a grid, a row
        // item's childCount is its cell count.
        if (!parent.isValid()) return rootItems.size();
        Object ptr = parent.internalPointer();
        if (ptr instanceof QStandardItem item) {
            return item.childCount();
        }
        return 0;
    }

    @Override
    public int columnCount(QModelIndex parent) {
        if (!parent.isValid()) return columns;
        // 对于有子项的列，子项列数等于父项列数（简单实现）
        return columns;
    }

    @Override
    public Object data(QModelIndex index, int role) {
        if (!index.isValid()) return null;
        Object ptr = index.internalPointer();
        if (ptr instanceof QStandardItem item) {
            return item.data(role);
        }
        return null;
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        if (!parent.isValid()) {
            // Column is checked against columns before the cell lookup, and a missing cell child
            // also yields INVALID.
            if (row < 0 || row >= rootItems.size() || column < 0 || column >= columns) {
                return QModelIndex.INVALID;
            }
            QStandardItem rowItem = rootItems.get(row);
            QStandardItem item;
            if (columns > 1) {
                item = rowItem.child(column);
                if (item == null) return QModelIndex.INVALID;
            } else {
                item = rowItem;
            }
            return new QModelIndex(row, column, parent, item);
        } else {
            Object ptr = parent.internalPointer();
            if (!(ptr instanceof QStandardItem p)) return QModelIndex.INVALID;
            // Below the root only column 0 exists, and the row is a position among p's children.
            if (row < 0 || row >= p.childCount() || column != 0) return QModelIndex.INVALID;
            return new QModelIndex(row, column, parent, p.child(row));
        }
    }

    @Override
    public QModelIndex parent(QModelIndex index) {
        if (!index.isValid()) return QModelIndex.INVALID;
        Object ptr = index.internalPointer();
        // Items with no parent, that is top-level rows, have the root as parent and get INVALID.
        if (ptr instanceof QStandardItem item && item.parent() != null) {
            QStandardItem p = item.parent();
            int row = p.row();
            // A grid cell's parent is its row item, which stands for the root; in a tree a
            // top-level parent is indexed by its model row.
            if (rootItems.contains(p)) {
                return columns > 1 ? QModelIndex.INVALID : new QModelIndex(rootItems.indexOf(p), 0, QModelIndex.INVALID, p);
            }
            // 递归获取 parent 的 parent（可能是某个层级）
            QModelIndex parentOfP = parent(new QModelIndex(row, 0, QModelIndex.INVALID, p));
            return new QModelIndex(row, 0, parentOfP, p);
        }
        return QModelIndex.INVALID;
    }

    @Override
    public boolean setData(QModelIndex index, Object value, int role) {
        // Any index whose pointer is an item is accepted, and true is returned even when nothing
        // changed. A role 6 value that is not a Boolean, or on a non-checkable item, lands in
        // roleData, where data() returns it only while the item is not checkable.
        if (!(index.internalPointer() instanceof QStandardItem item)) return false;
        // Roles 0 and 6 go to the fields data() answers them from; each setter emits on a change.
        if (role == 0) item.setText(value != null ? value.toString() : null);
        else if (role == 6 && item.isCheckable() && value instanceof Boolean b) item.setChecked(b);
        else item.setData(role, value);
        return true;
    }

    /** 设置列标题 */
    public void setColumnHeader(int column, String title) {
        columnHeaders.put(column, title);
    }

    @Override
    public Object headerData(int section, int role) {
        // Only role 0 is served from columnHeaders; other roles and unset columns go to the
        // superclass.
        if (role == 0 && columnHeaders.containsKey(section)) {
            return columnHeaders.get(section);
        }
        return super.headerData(section, role);
    }

    // ---- 辅助 ----

    private QModelIndex lookupIndex(QStandardItem target) {
        return findIndex(target, QModelIndex.INVALID, rootItems);
    }

    /**
     * Depth-first over siblings: each returned index has column 0 and a row relative to its own
     * sibling list. For example, a target that is the second child of top-level row 1 yields row 1
     * at the root, then row 1 under that parent index.
     */
    private QModelIndex findIndex(QStandardItem target, QModelIndex parentIdx, List<QStandardItem> siblings) {
        for (int i = 0; i < siblings.size(); i++) {
            QStandardItem s = siblings.get(i);
            if (s == target) {
                return new QModelIndex(i, 0, parentIdx, s);
            }
            if (s.childCount() > 0) {
                QModelIndex childParent = new QModelIndex(i, 0, parentIdx, s);
                QModelIndex found = findIndex(target, childParent, s.children);
                if (found.isValid()) return found;
            }
        }
        return QModelIndex.INVALID;
    }
}
