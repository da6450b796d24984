package com.github.zenbetro.qtcraft_api.core.modelview;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 模型索引 — 对应 Qt 的 QModelIndex。
 *
 * <p>以行、列、父索引和模型自定的内部指针定位模型中的一项。索引按值比较：
 * 在同一位置新建的索引彼此相等，视图因此可以把它们放进集合。</p>
 *
 * <pre>{@code
 * QModelIndex idx = model.index(0, 0);
 * if (idx.isValid()) {
 *     Object text = model.data(idx, 0);
 * }
 * }</pre>
 */
public final class QModelIndex {

    /** 无效索引，也代表模型的根 */
    public static final QModelIndex INVALID = new QModelIndex(-1, -1, null, null);

    private final int row;
    private final int column;
    private final QModelIndex parent;
    private final Object internalPointer;
    /**
     * Notes a view keeps on the index (QTreeView stores "depth"); created on first use and left
     * out of equals and hashCode.
     */
    private Map<String, Object> extraData;

    public QModelIndex(int row, int column, QModelIndex parent, Object internalPointer) {
        this.row = row;
        this.column = column;
        this.parent = parent;
        this.internalPointer = internalPointer;
    }

    /** 是否有效（行和列都不小于 0） */
    public boolean isValid() {
        return row >= 0 && column >= 0;
    }

    public int row() { return row; }

    /** 模型存放的内部指针，可能为 null */
    public Object internalPointer() { return internalPointer; }

    /** 视图附加在索引上的可变数据 */
    public Map<String, Object> getExtraData() {
        if (extraData == null) extraData = new HashMap<>();
        return extraData;
    }

    @Override
    public boolean equals(Object o) {
        // Pointers compare with equals, so the same item reached twice gives equal indexes.
        return o instanceof QModelIndex i && row == i.row && column == i.column
                && Objects.equals(internalPointer, i.internalPointer) && Objects.equals(parent, i.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(row, column, internalPointer, parent);
    }
}
