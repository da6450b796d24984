/*
 * Animates a color by letting the base animation run a 0-to-1 progress value. It uses that value
 * to blend the start and end colors one channel at a time, then emits COLOR_CHANGED with the
 * result.
 */
package com.github.zenbetro.qtcraft_api.core.animation;

import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;

/**
 * 颜色插值动画 (QColorAnimation).
 *
 * <p>在两个 QColor 值之间进行颜色插值动画，支持透明度和 RGB 独立插值。
 */
public class QColorAnimation extends QVariantAnimation {

    public static final SignalKeyConsumer<QColor> COLOR_CHANGED =
            SignalSlotUtil.createSignalConsumer("colorAnimationColorChanged");

    private QColor startColor;
    private QColor endColor;
    private QColor currentColor;

    /**
     * The base value is used directly as the blend factor, so it stays within 0..1 only while the
     * start and end values are left at 0 and 1.
     */
    public QColorAnimation() {
        // 默认 0→1 进度映射
        setStartValue(0.0);
        setEndValue(1.0);
    }

    /**
     * 设置起始颜色.
     *
     * @param c 起始颜色
     */
    public void setStartColor(QColor c) {
        this.startColor = c;
    }

    /**
     * 获取起始颜色.
     */
    public QColor startColor() {
        return startColor;
    }

    /**
     * 设置结束颜色.
     *
     * @param c 结束颜色
     */
    public void setEndColor(QColor c) {
        this.endColor = c;
    }

    /**
     * 获取结束颜色.
     */
    public QColor endColor() {
        return endColor;
    }

    /**
     * 获取当前插值颜色.
     */
    public QColor currentColor() {
        return currentColor;
    }

    @Override
    public void start() {
        super.start();
        // The base start has already pushed value 0 through updateCurrentValue, so the colors must
        // be set before start for the first color to be emitted. Registering with the manager
        // makes this animation tick each frame.
        QAnimationManager.getInstance().add(this);
    }

    @Override
    protected void updateCurrentValue(double value) {
        super.updateCurrentValue(value);
        // If either color is unset, only VALUE_CHANGED fires and currentColor keeps its previous
        // value.
        if (startColor != null && endColor != null) {
            currentColor = interpolateColor(startColor, endColor, value);
            emit(COLOR_CHANGED, currentColor);
        }
    }

    /**
     * 在两个颜色之间进行 ARGB 通道独立线性插值.
     *
     * @param from 起始颜色
     * @param to   结束颜色
     * @param t    插值因子 (0.0~1.0)
     * @return 插值后的颜色
     */
    private static QColor interpolateColor(QColor from, QColor to, double t) {
        // The cast truncates toward zero: red going from 0 to 200 at t = 0.333 gives 66.6, stored
        // as 66. Curves that overshoot can push a channel past its endpoints.
        int a = (int) (from.alpha() + (to.alpha() - from.alpha()) * t);
        int r = (int) (from.red() + (to.red() - from.red()) * t);
        int g = (int) (from.green() + (to.green() - from.green()) * t);
        int b = (int) (from.blue() + (to.blue() - from.blue()) * t);
        return new QColor(a, r, g, b);
    }
}
