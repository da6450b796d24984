/*
 * An immutable event for a drag entering the window. It stores the dragged data and an x, y
 * position, is tagged with the DragEnter type, and its getters return these values exactly as the
 * constructor received them.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import com.github.zenbetro.qtcraft_api.core.dnd.QMimeData;

/**
 * 拖拽进入事件。
 * 当拖拽的鼠标进入窗口范围时触发。
 */
public class QDragEnterEvent extends QEvent {
    private final QMimeData mimeData;
    private final int x, y;

    public QDragEnterEvent(QMimeData mimeData, int x, int y) {
        super(Type.DragEnter);
        this.mimeData = mimeData;
        this.x = x;
        this.y = y;
    }

    public QMimeData mimeData() { return mimeData; }
    public int x() { return x; }
    public int y() { return y; }
}
