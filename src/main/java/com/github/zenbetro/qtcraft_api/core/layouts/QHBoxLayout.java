package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * 水平盒式布局管理器。
 * <p>
 * 从左到右排列条目；对齐标志 0x10 / 0x20 使控件靠上 / 靠下，其余非 0 值垂直居中，0 填满行高。
 */
public class QHBoxLayout extends QBoxLayout {

    public QHBoxLayout() {
    }

    public QHBoxLayout(QWidget parent) {
        super(parent);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }
}
