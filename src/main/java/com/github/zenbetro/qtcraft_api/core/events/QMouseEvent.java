/*
 * An immutable mouse event. The caller supplies its type, which button was used, an x, y position
 * and a click count, and the getters return those values as given. pos() packages the position as
 * a point.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;

/**
 * 鼠标事件。
 */
public class QMouseEvent extends QEvent {
    /** 鼠标按钮枚举 */
    public enum Button {
        NoButton, Left, Right, Middle
    }

    private final Button button;
    private final int x, y;
    private final int clickCount;

    public QMouseEvent(Type type, Button button, int x, int y, int clickCount) {
        super(type);
        this.button = button;
        this.x = x;
        this.y = y;
        this.clickCount = clickCount;
    }

    public Button button() { return button; }
    public int x() { return x; }
    public int y() { return y; }
    /**
     * Builds a new QPoint on every call from the stored coordinates, so changing the returned
     * point never changes this event.
     */
    public QPoint pos() { return new QPoint(x, y); }
    /** 点击次数 */
    public int clickCount() { return clickCount; }
}
