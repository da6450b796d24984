package com.github.zenbetro.qtcraft_api.core.modelview;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;

/**
 * 抽象项模型 — 对应 Qt 的 QAbstractItemModel。
 *
 * <p>所有项模型的基类：以行、列和父索引寻址，按角色读取数据（角色 0 为显示文本，
 * 角色 6 为复选状态）。结构或数据变化时发射信号。</p>
 *
 * <pre>{@code
 * model.connect(QAbstractItemModel.ROWS_INSERTED, this,
 *         SignalSlotUtil.createSlotConsumer("onRowsInserted", (MyWidget self, Integer row) -> self.update()));
 *
 * for (int r = 0; r < model.rowCount(); r++) {
 *     Object text = model.data(model.index(r, 0), 0);
 * }
 * }</pre>
 */
public abstract class QAbstractItemModel extends QObject {

    // ── 信号 ──

    /** 行插入信号，payload 为新行在其父项下的行号 */
    public static final SignalKeyConsumer<Integer> ROWS_INSERTED =
            SignalSlotUtil.createSignalConsumer("modelRowsInserted");

    /** 行移除信号，payload 为被移除行原来的行号 */
    public static final SignalKeyConsumer<Integer> ROWS_REMOVED =
            SignalSlotUtil.createSignalConsumer("modelRowsRemoved");

    /** 数据变更信号，payload 为变更项的行号 */
    public static final SignalKeyConsumer<Integer> DATA_CHANGED =
            SignalSlotUtil.createSignalConsumer("modelDataChanged");

    /** 模型重置信号：全部内容已替换 */
    public static final SignalKeyRunner MODEL_RESET =
            SignalSlotUtil.createSignalRunner("modelReset");

    // ── 子类实现 ──

    /** 父项下的行数；无效父索引代表根 */
    public abstract int rowCount(QModelIndex parent);

    /** 父项下的列数 */
    public abstract int columnCount(QModelIndex parent);

    /** 按角色读取数据，没有数据时返回 null */
    public abstract Object data(QModelIndex index, int role);

    /** 构造父项下的索引，越界时返回 {@link QModelIndex#INVALID} */
    public abstract QModelIndex index(int row, int column, QModelIndex parent);

    // ── 便捷方法 ──

    /** 根下的行数 */
    public int rowCount() {
        return rowCount(QModelIndex.INVALID);
    }

    /** 根下的列数 */
    public int columnCount() {
        return columnCount(QModelIndex.INVALID);
    }

    /** 根下的索引 */
    public QModelIndex index(int row, int column) {
        return index(row, column, QModelIndex.INVALID);
    }

    /** 父索引；一维模型的每一项都在根下，返回 INVALID */
    public QModelIndex parent(QModelIndex index) {
        return QModelIndex.INVALID;
    }

    /** 是否有子项 */
    public boolean hasChildren(QModelIndex parent) {
        return rowCount(parent) > 0;
    }

    /** 按角色写入数据，成功时返回 true；默认不可写 */
    public boolean setData(QModelIndex index, Object value, int role) {
        return false;
    }

    /** 表头数据；没有表头时返回 null，视图改用自己的标签 */
    public Object headerData(int section, int role) {
        return null;
    }

    /** 通知监听者模型已重置 */
    protected void endResetModel() {
        emit(MODEL_RESET);
    }
}
