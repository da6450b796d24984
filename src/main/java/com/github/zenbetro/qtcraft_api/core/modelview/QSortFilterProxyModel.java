package com.github.zenbetro.qtcraft_api.core.modelview;

import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 排序过滤代理模型 — 对应 Qt 的 QSortFilterProxyModel。
 *
 * <p>把源模型的顶层行过滤、排序后作为一维表格呈现，源模型变化时随之重建。</p>
 *
 * <pre>{@code
 * QSortFilterProxyModel proxy = new QSortFilterProxyModel(new QStringListModel(
 *         List.of("beta", "Alpha", "alphabet", "gamma")));
 * proxy.setFilterCaseSensitivity(false);
 * proxy.setFilterFixedString("al");   // Alpha, alphabet
 * proxy.sort(0, QSortFilterProxyModel.SortOrder.DescendingOrder); // alphabet, Alpha
 * }</pre>
 */
public class QSortFilterProxyModel extends QAbstractItemModel {

    /** 排序方向 */
    public enum SortOrder { AscendingOrder, DescendingOrder }

    private final QAbstractItemModel source;
    private String filter = "";
    private boolean caseSensitive = true;
    /**
     * -1 keeps the source order.
     */
    private int sortColumn = -1;
    private SortOrder sortOrder = SortOrder.AscendingOrder;
    /**
     * Proxy row i shows source row rows.get(i).
     */
    private final List<Integer> rows = new ArrayList<>();

    public QSortFilterProxyModel(QAbstractItemModel source) {
        this.source = source;
        // A change in the source can move rows into or out of the filter or change their order, so
        // every one rebuilds the rows and is passed on as a reset.
        for (SignalKeyConsumer<Integer> signal : List.of(ROWS_INSERTED, ROWS_REMOVED, DATA_CHANGED)) {
            source.connect(signal, this, SignalSlotUtil.createSlotConsumer("proxySourceChanged",
                    (QSortFilterProxyModel self, Integer row) -> self.invalidate()));
        }
        source.connect(MODEL_RESET, this, SignalSlotUtil.createSlotRunner("proxySourceReset",
                (QSortFilterProxyModel self) -> self.invalidate()));
        remap();
    }

    /** 获取源模型 */
    public QAbstractItemModel sourceModel() {
        return source;
    }

    /**
     * 设置过滤字符串：只保留第 0 列显示文本以它开头的行，空串保留全部。
     */
    public void setFilterFixedString(String pattern) {
        // Matching is by prefix, as in QCompleter's list and model branches, so a completer offers
        // the same entries with or without a proxy.
        filter = pattern;
        invalidate();
    }

    /** 设置过滤是否区分大小写（默认区分） */
    public void setFilterCaseSensitivity(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        invalidate();
    }

    /**
     * 按列的显示数据排序；列小于 0 时恢复源模型顺序。排序在过滤和源模型变化后保持。
     */
    public void sort(int column, SortOrder order) {
        sortColumn = column;
        sortOrder = order;
        invalidate();
    }

    private void invalidate() {
        remap();
        endResetModel();
    }

    private void remap() {
        rows.clear();
        String f = caseSensitive ? filter : filter.toLowerCase();
        for (int r = 0; r < source.rowCount(); r++) {
            Object val = source.data(source.index(r, 0), 0);
            String s = val != null ? val.toString() : "";
            if ((caseSensitive ? s : s.toLowerCase()).startsWith(f)) rows.add(r);
        }
        if (sortColumn >= 0) {
            // List.sort is stable, so equal values keep their source order in both directions.
            Comparator<Integer> cmp = (a, b) -> compare(
                    source.data(source.index(a, sortColumn), 0), source.data(source.index(b, sortColumn), 0));
            rows.sort(sortOrder == SortOrder.AscendingOrder ? cmp : cmp.reversed());
        }
    }

    /**
     * Nulls first; values of one Comparable class by their own order (numbers as numbers);
     * anything else by its text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Comparable c && a.getClass() == b.getClass()) return c.compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    // ---- QAbstractItemModel 实现 ----

    @Override
    public int rowCount(QModelIndex parent) {
        // A flat table: rows below a valid parent are not shown.
        return parent.isValid() ? 0 : rows.size();
    }

    @Override
    public int columnCount(QModelIndex parent) {
        return source.columnCount();
    }

    @Override
    public Object data(QModelIndex index, int role) {
        // The internal pointer is the source index the proxy row stands for.
        return index.isValid() && index.internalPointer() instanceof QModelIndex src ? source.data(src, role) : null;
    }

    @Override
    public boolean setData(QModelIndex index, Object value, int role) {
        return index.isValid() && index.internalPointer() instanceof QModelIndex src && source.setData(src, value, role);
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        if (parent.isValid() || row < 0 || row >= rows.size()) return QModelIndex.INVALID;
        QModelIndex src = source.index(rows.get(row), column);
        return src.isValid() ? new QModelIndex(row, column, parent, src) : QModelIndex.INVALID;
    }

    @Override
    public Object headerData(int section, int role) {
        return source.headerData(section, role);
    }
}
