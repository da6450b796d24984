/*
 * A paint event that holds the rectangle to repaint, which is fixed at construction. It also holds
 * a painter that is attached afterwards through setPainter.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

/**
 * 绘制事件。
 */
public class QPaintEvent extends QEvent {
    private final QRect rect;
    /**
     * This field is not final and is not set by the constructor. painter() returns null until
     * setPainter has been called.
     */
    private QPainter painter;

    public QPaintEvent(QRect rect) {
        super(Type.Paint);
        this.rect = rect;
    }

    /** 需要重绘的矩形区域 */
    public QRect rect() { return rect; }
    /** 此事件对应的画笔 */
    public QPainter painter() { return painter; }
    /** 设置画笔 */
    public void setPainter(QPainter painter) { this.painter = painter; }
}
