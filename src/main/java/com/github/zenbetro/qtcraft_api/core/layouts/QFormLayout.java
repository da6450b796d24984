/*
 * Lays out rows of a label and a field in two columns. The rows are kept in the class's own
 * formItems list rather than the inherited item list. addRow stores each pair, reparents both
 * widgets to the layout's parent widget, then invalidates and re-arranges. setParentWidget
 * reparents the existing rows whenever the parent changes. doArrange gives each fixed row its
 * natural height and splits the leftover height among rows that have a stretch factor. Each label
 * goes into a capped left column and each field spans the rest of the row.
 */
package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * 表单布局管理器。
 * <p>
 * 类似于 Qt 的 QFormLayout。
 * 以两列方式排列：左列为标签（通常是 QLabel），右列为字段（通常是 QLineEdit、QCheckBox 等）。
 * <p>
 * 每行占据一整行，标签固定宽度，字段占据剩余空间。
 */
public class QFormLayout extends QLayout {

    /**
     * 表单行内部类
     */
    public static class FormItem {
        QWidget label;      // 标签（通常是 QLabel）
        QWidget field;      // 字段（QLineEdit, QCheckBox 等）
        /**
         * A value above zero makes the row take part of the leftover height in proportion to this
         * value. A value of zero keeps the row at its natural height.
         */
        int stretch;        // 行拉伸因子

        FormItem(QWidget label, QWidget field, int stretch) {
            this.label = label;
            this.field = field;
            this.stretch = stretch;
        }
    }

    /**
     * Rows live only here, so the layout code in this class never reads the inherited item list.
     */
    private final List<FormItem> formItems = new ArrayList<>();

    /** 标签列宽度 */
    private int labelWidth = 80;

    /** 行高 */
    private int rowHeight = 24;

    public QFormLayout() {
        this.spacing = 4;
    }

    public QFormLayout(QWidget parent) {
        super(parent);
        this.spacing = 4;
    }

    // --- 添加行 ---

    /**
     * 添加一行：标签 + 字段。
     *
     * @param label 标签组件（通常是 QLabel）
     * @param field 字段组件（QLineEdit, QCheckBox 等）
     */
    public void addRow(QWidget label, QWidget field) {
        addRow(label, field, 0);
    }

    /**
     * 添加一行，使用字符串标签。
     *
     * @param labelText 标签文本
     * @param field     字段组件
     */
    public void addRow(String labelText, QWidget field) {
        // The text is wrapped in a new QLabel as a literal Component, and the row uses no stretch.
        addRow(new QLabel(Component.literal(labelText)), field, 0);
    }

    /**
     * 添加一行：标签 + 字段，指定拉伸因子。
     *
     * @param label       标签组件
     * @param field       字段组件
     * @param fieldStretch 字段列的拉伸因子
     */
    public void addRow(QWidget label, QWidget field, int fieldStretch) {
        // The label and the field are both dereferenced here, so neither may be null. If the
        // layout has no parent yet, they are parented to null until setParentWidget runs.
        formItems.add(new FormItem(label, field, fieldStretch));
        label.setParent(parentWidget);
        field.setParent(parentWidget);
        invalidate();
        arrangeIfReady();
    }

    /**
     * 设置父控件，并把已添加的行（标签与字段）也挂到它下面。
     */
    @Override
    public void setParentWidget(QWidget w) {
        super.setParentWidget(w);
        // formItems does not exist yet while the constructor installs the layout.
        if (formItems == null) return;
        for (FormItem it : formItems) {
            it.label.setParent(w);
            it.field.setParent(w);
        }
    }

    /**
     * 设置标签列宽度。
     */
    public void setLabelWidth(int w) {
        // Values below 20 are raised to 20, so the label column never collapses.
        this.labelWidth = Math.max(20, w);
        invalidate();
        arrangeIfReady();
    }

    // --- 尺寸 ---

    @Override
    protected QSize calculateSizeHint() {
        // The width is the margins, the label column, one gap, and then the widest field. The
        // field column counts as at least 100 wide even when every field is narrower.
        int w = contentsMargins.horizontal() + labelWidth + spacing;
        int h = contentsMargins.vertical();

        // 计算字段列最大宽度
        int maxFieldW = 100;
        for (FormItem item : formItems) {
            QSize fh = item.field != null ? childSizeHint(item.field) : new QSize(0, 0);
            maxFieldW = Math.max(maxFieldW, fh.width());
            // A row's height is the larger of rowHeight and the field's hint, and grows to the
            // label's height plus 2 when that is taller.
            int rh = Math.max(rowHeight, fh.height());
            if (item.label != null) {
                rh = Math.max(rh, item.label.sizeHint().height() + 2);
            }
            h += rh + spacing;
        }
        // Spacing was added after every row, so one gap is removed here. This keeps gaps only
        // between rows, and an empty form stays at just its margins.
        if (formItems.size() > 0) h -= spacing; // 最后一行不需要 spacing

        w += maxFieldW;
        return new QSize(w, h);
    }

    // --- 布局排列 ---

    @Override
    protected void doArrange(QRect rect) {
        int x = rect.x() + contentsMargins.left();
        int y = rect.y() + contentsMargins.top();
        int availW = rect.width() - contentsMargins.horizontal();
        int availH = rect.height() - contentsMargins.vertical();

        // 计算标签列宽度
        int lw = Math.min(labelWidth, availW / 3);

        // 计算总高度和行高
        int visCount = 0;
        int totalStretch = 0;
        int fixedH = 0;
        // Every row counts, so visCount equals the number of rows. Only rows without stretch add
        // their natural height to fixedH.
        for (FormItem it : formItems) {
            visCount++;
            totalStretch += it.stretch;
            if (it.stretch == 0) {
                int rh = Math.max(rowHeight, it.field != null ? childSizeHint(it.field).height() : 0);
                if (it.label != null) rh = Math.max(rh, it.label.sizeHint().height() + 2);
                fixedH += rh;
            }
        }
        if (visCount == 0) return;

        // 分配行高
        int stretchH = availH - fixedH - spacing * (visCount - 1);
        if (stretchH < 0) stretchH = 0;
        // Integer division drops any remainder. With stretchH 50 and a total stretch of 3,
        // perStretch is 16, so rows of stretch 1 and 2 get 16 and 32, and 2 pixels are left
        // unassigned.
        int perStretch = (totalStretch > 0) ? stretchH / totalStretch : 0;

        // 排列
        int fieldX = x + lw + spacing;
        // The field column takes what remains after the label column and one gap, and is never
        // narrower than 1.
        int fieldW = Math.max(1, availW - lw - spacing);

        for (FormItem it : formItems) {
            int rh;
            if (it.stretch > 0) {
                rh = perStretch * it.stretch;
            } else {
                rh = Math.max(rowHeight, Math.max(
                        it.field != null ? childSizeHint(it.field).height() : 0,
                        it.label != null ? it.label.sizeHint().height() + 2 : 0
                ));
            }

            // 标签
            if (it.label != null) {
                // The label is no taller than the row and is centred vertically in it. A stretched
                // row can be shorter than the label, in which case the label is squeezed to the
                // row height.
                int lh = Math.min(rh, it.label.sizeHint().height() + 2);
                int ly = y + (rh - lh) / 2; // 垂直居中
                it.label.setGeometry(x, ly, lw, lh);
            }

            // 字段：填满右列
            if (it.field != null) {
                // The field fills the whole row height, including any height gained from
                // stretching.
                it.field.setGeometry(fieldX, y, fieldW, rh);
            }

            // The next row starts below this one plus spacing. A gap is therefore also added after
            // the last row, but nothing is placed into it.
            y += rh + spacing;
        }
    }
}
