package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * 垂直盒式布局管理器。
 * <p>
 * 从上到下排列条目；对齐标志 1 / 2 使控件靠左 / 靠右，其余非 0 值（如 4）水平居中，0 填满列宽。
 */
public class QVBoxLayout extends QBoxLayout {

    public QVBoxLayout() {
    }

    public QVBoxLayout(QWidget parent) {
        super(parent);
    }

    @Override
    boolean isHorizontal() {
        return false;
    }
}
