/*
 * An immutable event that records a component's size before and after a resize, tagged with the
 * Resize type. Both sizes are stored as given.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import com.github.zenbetro.qtcraft_api.core.geometry.QSize;

/**
 * 尺寸变化事件。
 * 当组件的尺寸发生变化时触发。
 */
public class QResizeEvent extends QEvent {
    private final QSize oldSize;
    private final QSize newSize;

    public QResizeEvent(QSize oldSize, QSize newSize) {
        super(Type.Resize);
        this.oldSize = oldSize;
        this.newSize = newSize;
    }

    /** 变化前的尺寸 */
    public QSize oldSize() { return oldSize; }
    /** 变化后的尺寸 */
    public QSize newSize() { return newSize; }
}
