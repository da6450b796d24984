/*
 * Paints one model cell with theme colours and builds, loads and saves an editor widget for it,
 * always through role 0. paint fills the selection background, draws the text, then outlines the
 * cell, so the border sits on top. createEditor picks a check box, spin box or line edit by the
 * type of the cell's current value. setEditorData refreshes such an editor from the model, and
 * setModelData writes its value back with setData.
 */
package com.github.zenbetro.qtcraft_api.core.modelview;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCheckBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSpinBox;

/**
 * 样式项代理 — 对应 Qt 的 QStyledItemDelegate。
 *
 * <p>默认的项代理，使用主题颜色绘制项并按需创建编辑器。</p>
 *
 * <pre>{@code
 * QStyledItemDelegate delegate = new QStyledItemDelegate();
 * delegate.setDefaultHeight(24);
 * }</pre>
 */
public class QStyledItemDelegate extends QAbstractItemDelegate {

    private int defaultHeight = 20;
    private int leftMargin = 4;
    private boolean editingEnabled = false;

    /** 设置默认行高 */
    public void setDefaultHeight(int h) {
        this.defaultHeight = h;
    }

    /** 设置左边距 */
    public void setLeftMargin(int m) {
        this.leftMargin = m;
    }

    /** 设置是否启用编辑功能 */
    public void setEditingEnabled(boolean enabled) {
        this.editingEnabled = enabled;
    }

    /** 是否启用编辑功能 */
    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    @Override
    public void paint(QPainter painter, QAbstractItemModel model,
                       QModelIndex index, QRect rect, boolean selected) {
        if (!index.isValid()) return;

        // 选中背景
        if (selected) {
            painter.fillRect(rect, QTheme.BG.selected);
        }

        // 绘制文本（角色 0 为显示角色）
        Object raw = model != null ? model.data(index, 0) : null;
        // Only String values are drawn; numbers, booleans and other objects leave the cell without
        // text.
        String text = raw instanceof String s ? s : null;
        if (text != null && !text.isEmpty()) {
            painter.setColor(selected ? QTheme.TEXT.primary : QTheme.TEXT.secondary);
            int tx = rect.x() + leftMargin;
            // Centres the text vertically with integer division: for rect y 10, height 20 and text
            // height 8, ty = 10 + 6 = 16.
            int ty = rect.y() + (rect.height() - painter.textHeight()) / 2;
            painter.drawText(text, tx, ty);
        }

        // 选中边框
        if (selected) {
            painter.setColor(QTheme.BORDER.light);
            painter.drawRect(rect);
        }
    }

    @Override
    public QSize sizeHint(QModelIndex index) {
        // Width is a fixed 100 and the index is ignored; only the height follows setDefaultHeight.
        return new QSize(100, defaultHeight);
    }

    public QWidget createEditor(
            QAbstractItemModel model, QModelIndex index,
            QWidget parent) {
        if (model == null || !index.isValid()) return null;
        Object val = model.data(index, 0);
        // 根据数据类型创建编辑控件
        QWidget editor;
        // Boolean is tested first; any non-Number value, null included, gets a line edit holding
        // its string form or empty text.
        if (val instanceof Boolean) {
            QCheckBox cb = new QCheckBox();
            cb.setChecked((Boolean) val);
            editor = cb;
        } else if (val instanceof Number n) {
            QSpinBox spin = new QSpinBox();
            // intValue truncates, so 2.7 shows as 2, and a long outside int range wraps.
            spin.setValue(n.intValue());
            if (val instanceof Integer) {
                // Only Integer values widen the range to the whole int span; other Number types
                // keep the spin box's own range.
                spin.setRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            editor = spin;
        } else {
            QLineEdit le = new QLineEdit();
            le.setText(val != null ? val.toString() : "");
            editor = le;
        }
        if (parent != null) editor.setParent(parent);
        return editor;
    }

    public void setEditorData(QWidget editor,
            QAbstractItemModel model, QModelIndex index) {
        if (model == null || !index.isValid() || editor == null) return;
        Object val = model.data(index, 0);
        // Each branch needs both the editor and value types to match, except the line edit, which
        // takes any value; a mismatch leaves the editor unchanged.
        if (editor instanceof QCheckBox cb
                && val instanceof Boolean b) {
            cb.setChecked(b);
        } else if (editor instanceof QSpinBox spin
                && val instanceof Number n) {
            spin.setValue(n.intValue());
        } else if (editor instanceof QLineEdit le) {
            le.setText(val != null ? val.toString() : "");
        }
    }

    public void setModelData(QWidget editor,
            QAbstractItemModel model, QModelIndex index) {
        if (model == null || !index.isValid() || editor == null) return;
        Object val = null;
        if (editor instanceof QCheckBox cb) {
            val = cb.isChecked();
        } else if (editor instanceof QSpinBox spin) {
            val = spin.value();
        } else if (editor instanceof QLineEdit le) {
            val = le.text();
        }
        // An editor of any other type leaves val null, so nothing is written. With
        // QStandardItemModel, role 0 goes through setText, so a Boolean or Integer is stored as
        // its text.
        if (val != null) {
            model.setData(index, val, 0);
        }
    }
}
