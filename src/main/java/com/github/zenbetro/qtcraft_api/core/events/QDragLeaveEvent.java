/*
 * A data-free event that carries only its DragLeave type.
 */
package com.github.zenbetro.qtcraft_api.core.events;

/**
 * 拖拽离开事件。
 * 当拖拽的鼠标离开窗口范围时触发。
 */
public class QDragLeaveEvent extends QEvent {
    public QDragLeaveEvent() {
        super(Type.DragLeave);
    }
}
