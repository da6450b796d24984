/*
 * An immutable event for a drag being released within the window. It stores the dragged data and
 * an x, y position, is tagged with the Drop type, and its getters return these values exactly as
 * the constructor received them.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import com.github.zenbetro.qtcraft_api.core.dnd.QMimeData;

/**
 * 拖拽释放事件。
 * 当拖拽的鼠标在窗口内释放时触发。
 */
public class QDropEvent extends QEvent {
    private final QMimeData mimeData;
    private final int x, y;

    public QDropEvent(QMimeData mimeData, int x, int y) {
        super(Type.Drop);
        this.mimeData = mimeData;
        this.x = x;
        this.y = y;
    }

    public QMimeData mimeData() { return mimeData; }
    public int x() { return x; }
    public int y() { return y; }
}
