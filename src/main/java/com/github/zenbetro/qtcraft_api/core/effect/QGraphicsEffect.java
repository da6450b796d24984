package com.github.zenbetro.qtcraft_api.core.effect;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * QGraphicsEffect — 可应用于 QWidget 的渲染效果抽象基类。
 */
@SuppressWarnings("unused")
public abstract class QGraphicsEffect {

    /**
     * Effects start enabled. The shown draw implementations do not read this flag.
     */
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean e) { this.enabled = e; }

    /**
     * 返回效果需要占用的矩形。
     * 默认原样返回 source（无扩展）。
     */
    public QRect boundingRectFor(QRect source) { return source; }

    /**
     * 绘制效果。
     *
     * @param painter 用于绘制效果
     * @param widget  目标 widget（用于获取尺寸）
     */
    public abstract void draw(QPainter painter, QWidget widget);
}
