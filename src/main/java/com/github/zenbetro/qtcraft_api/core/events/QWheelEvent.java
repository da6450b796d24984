/*
 * An immutable wheel event that stores a scroll delta and an x, y position, tagged with the Wheel
 * type. pos() packages the position as a point.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;

/**
 * 滚轮事件。
 * 当鼠标滚轮滚动时触发。
 */
public class QWheelEvent extends QEvent {
    private final int delta;
    private final int x, y;

    public QWheelEvent(int delta, int x, int y) {
        super(Type.Wheel);
        this.delta = delta;
        this.x = x;
        this.y = y;
    }

    /** 滚动增量 */
    public int delta() { return delta; }
    public int x() { return x; }
    public int y() { return y; }
    /**
     * Builds a new QPoint on every call, so changing the returned point never changes this event.
     */
    public QPoint pos() { return new QPoint(x, y); }
}
