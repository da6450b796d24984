package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局管理器基类。
 * <p>
 * 持有一组条目（控件、子布局或拉伸），子类实现 {@link #calculateSizeHint()} 与
 * {@link #doArrange(QRect)}。矩形使用父控件 {@link #parentWidget} 的坐标。
 * <p>
 * 对齐标志：1 左，2 右，0x10 上，0x20 下，其余位居中；0 表示填满。
 * 隐藏的控件不占空间。子控件只通过 {@code setGeometry} 放置（它不会通知父控件，因此不会递归）。
 */
public abstract class QLayout {

    /**
     * 布局条目：控件、子布局，或两者都为 null 的拉伸项。
     */
    protected static class Item {
        QWidget widget;       // 控件
        QLayout subLayout;    // 子布局
        int stretch;          // 拉伸因子
        int alignment;        // 对齐标志，0 = 填满

        Item(QWidget widget, QLayout subLayout, int stretch, int alignment) {
            this.widget = widget;
            this.subLayout = subLayout;
            this.stretch = stretch;
            this.alignment = alignment;
        }
    }

    /**
     * 内容边距
     */
    protected record Margins(int left, int top, int right, int bottom) {
        public int horizontal() { return left + right; }

        public int vertical() { return top + bottom; }
    }

    protected final List<Item> items = new ArrayList<>();

    /** 条目间距 */
    protected int spacing = 6;

    /** 内容边距，默认为 0 */
    protected Margins contentsMargins = new Margins(0, 0, 0, 0);

    /** 放置条目的控件；条目中的控件都是它的子控件 */
    protected QWidget parentWidget;

    /** 通过 addLayout 嵌套时的外层布局 */
    private QLayout parentLayout;

    private QSize cachedSizeHint;
    private QRect lastRect;

    /**
     * Set while the layout installs itself and while it arranges. arrange does nothing then: during
     * installation a subclass's own fields do not exist yet, and during arranging a child may ask
     * for a relayout that would re-enter this one.
     */
    private boolean busy;

    protected QLayout() {
    }

    /**
     * 创建布局并立即安装到 parent 上（{@code parent.setLayout(this)}）。
     */
    protected QLayout(QWidget parent) {
        busy = true;
        parent.setLayout(this);
        busy = false;
    }

    // --- 尺寸 ---

    /** 计算布局的理想尺寸（含边距） */
    protected abstract QSize calculateSizeHint();

    /** 在 rect 内排列条目 */
    protected abstract void doArrange(QRect rect);

    /**
     * 布局的理想尺寸，缓存到下次 {@link #invalidate()} 或排列。
     */
    public QSize sizeHint() {
        if (cachedSizeHint == null) cachedSizeHint = calculateSizeHint();
        return cachedSizeHint;
    }

    /**
     * 清除缓存的尺寸：本布局、外层布局链，以及所有子布局。
     */
    public void invalidate() {
        for (QLayout l = this; l != null; l = l.parentLayout) l.cachedSizeHint = null;
        for (Item it : items) {
            if (it.subLayout != null) it.subLayout.invalidate();
        }
    }

    /**
     * 子控件的理想尺寸，约束到其最小/最大尺寸（最小优先），使固定尺寸的控件按固定尺寸占位。
     */
    protected QSize childSizeHint(QWidget w) {
        QSize hint = w.sizeHint();
        QSize min = w.minimumSize();
        QSize max = w.maximumSize();
        return new QSize(
                Math.max(min.width(), Math.min(max.width(), hint.width())),
                Math.max(min.height(), Math.min(max.height(), hint.height()))
        );
    }

    /** 已移除或销毁的控件不再是父控件的子控件，不占空间，也不被放置 */
    protected boolean isChild(QWidget w) {
        return w.parent() == parentWidget;
    }

    // --- 排列 ---

    /**
     * 在 rect（父控件坐标）内排列条目。
     */
    public void arrange(QRect rect) {
        lastRect = rect;
        if (busy) return;
        busy = true;
        // A widget shown or hidden relays its parent without invalidating: sub-layout hints are
        // measured afresh.
        invalidate();
        doArrange(rect);
        busy = false;
    }

    /**
     * 条目或参数变化后，从最外层布局重新排列；没有父控件时不操作。
     */
    protected void arrangeIfReady() {
        if (parentWidget == null) return;
        QLayout top = this;
        while (top.parentLayout != null) top = top.parentLayout;
        // The widget's own layout goes through updateLayout, which honours the widget's contents
        // rect; a layout only given a parent widget re-uses its last rect, or the whole widget.
        if (parentWidget.layout() == top) {
            parentWidget.updateLayout();
        } else {
            top.arrange(top.lastRect != null ? top.lastRect : parentWidget.rect());
        }
    }

    // --- 属性 ---

    /**
     * 设置父控件，并把所有条目的控件（含子布局中的）重新挂到它下面。
     */
    public void setParentWidget(QWidget w) {
        this.parentWidget = w;
        for (Item it : items) {
            if (it.widget != null) it.widget.setParent(w);
            if (it.subLayout != null) it.subLayout.setParentWidget(w);
        }
    }

    /** 设置条目间距 */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidate();
        arrangeIfReady();
    }

    /** 设置内容边距 */
    public void setContentsMargins(int left, int top, int right, int bottom) {
        this.contentsMargins = new Margins(left, top, right, bottom);
        invalidate();
        arrangeIfReady();
    }

    // --- 添加条目 ---

    /** 添加控件 */
    public void addWidget(QWidget w) {
        addItem(new Item(w, null, 0, 0));
    }

    /** 添加控件，指定拉伸因子 */
    public void addWidget(QWidget w, int stretch) {
        addItem(new Item(w, null, stretch, 0));
    }

    /** 添加控件，指定拉伸因子与对齐标志 */
    public void addWidget(QWidget w, int stretch, int alignment) {
        addItem(new Item(w, null, stretch, alignment));
    }

    /** 添加拉伸项；拉伸因子为 0 时不占空间 */
    public void addStretch(int stretch) {
        addItem(new Item(null, null, stretch, 0));
    }

    /** 嵌套子布局 */
    public void addLayout(QLayout layout) {
        addLayout(layout, 0);
    }

    /** 嵌套子布局，指定拉伸因子 */
    public void addLayout(QLayout layout, int stretch) {
        // Widgets added to the sub-layout before it had a parent widget become children now.
        layout.parentLayout = this;
        if (parentWidget != null) layout.setParentWidget(parentWidget);
        addItem(new Item(null, layout, stretch, 0));
    }

    /**
     * Every add goes through here, never through an overridable addWidget, so a subclass may give
     * addWidget(w, int, int) another meaning (QGridLayout reads row and column).
     */
    protected void addItem(Item item) {
        items.add(item);
        if (item.widget != null && parentWidget != null) item.widget.setParent(parentWidget);
        invalidate();
        arrangeIfReady();
    }

    /** 条目数量（含拉伸项与子布局） */
    public int count() {
        return items.size();
    }
}
