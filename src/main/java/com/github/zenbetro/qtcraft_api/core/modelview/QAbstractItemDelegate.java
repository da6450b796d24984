package com.github.zenbetro.qtcraft_api.core.modelview;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

/**
 * 抽象项代理 — 对应 Qt 的 QAbstractItemDelegate。
 *
 * <p>视图把每一项的绘制交给代理，子类决定项的外观和建议尺寸。</p>
 *
 * <pre>{@code
 * listView.setDelegate(new QStyledItemDelegate());
 * }</pre>
 */
public abstract class QAbstractItemDelegate {

    /** 在 rect 中绘制一项，selected 表示该项已选中 */
    public abstract void paint(QPainter painter, QAbstractItemModel model,
                               QModelIndex index, QRect rect, boolean selected);

    /** 项的建议尺寸 */
    public abstract QSize sizeHint(QModelIndex index);
}
