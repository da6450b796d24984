package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * 堆叠布局管理器。
 * <p>
 * 每个控件是一页，同一时间只显示当前页；所有页都占满边距内的整个区域。
 */
public class QStackedLayout extends QLayout {

    /** 当前页索引，没有页时为 -1 */
    private int currentIndex = -1;

    /**
     * 添加一页。第一页成为当前页并显示，之后的页隐藏。
     */
    @Override
    public void addWidget(QWidget w) {
        w.setVisible(items.isEmpty());
        if (currentIndex < 0) currentIndex = 0;
        super.addWidget(w);
    }

    /** 当前页索引，没有页时为 -1 */
    public int currentIndex() {
        return currentIndex;
    }

    /**
     * 切换到指定页，只显示该页。越界或与当前页相同时不操作。
     */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= items.size() || index == currentIndex) return;
        currentIndex = index;
        // Every page already has the full rect, so switching needs no new arrangement.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).widget.setVisible(i == index);
        }
    }

    // --- 尺寸 ---

    @Override
    protected QSize calculateSizeHint() {
        // The largest page, so that any page fits.
        int w = 0;
        int h = 0;
        for (Item it : items) {
            if (!isChild(it.widget)) continue;
            QSize hint = childSizeHint(it.widget);
            w = Math.max(w, hint.width());
            h = Math.max(h, hint.height());
        }
        return new QSize(w + contentsMargins.horizontal(), h + contentsMargins.vertical());
    }

    // --- 布局排列 ---

    @Override
    protected void doArrange(QRect rect) {
        // Hidden pages are sized too, so a page is already in place when it is shown.
        QRect inner = new QRect(rect.x() + contentsMargins.left(), rect.y() + contentsMargins.top(),
                Math.max(0, rect.width() - contentsMargins.horizontal()),
                Math.max(0, rect.height() - contentsMargins.vertical()));
        for (Item it : items) {
            if (isChild(it.widget)) it.widget.setGeometry(inner);
        }
    }
}
