package com.github.zenbetro.qtcraft_api.core.animation;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * 属性动画 (QPropertyAnimation).
 *
 * <p>对齐 Qt 的 QPropertyAnimation，动态修改 QObject 的属性值。
 * 内部使用 {@link QVariantAnimation} 的数值插值计算，然后通过
 * {@code setProperty} 设置目标对象的属性值。
 *
 * <p>用法示例：
 * <pre>{@code
 * QPropertyAnimation anim = new QPropertyAnimation(widget, "x");
 * anim.setStartValue(0);
 * anim.setEndValue(100);
 * anim.setDuration(500);
 * anim.setEasingCurve(new QEasingCurve(QEasingCurve.Type.OutQuad));
 * anim.start();
 * }</pre>
 */
public class QPropertyAnimation extends QVariantAnimation {

    /** 目标对象 */
    private QObject target;
    /** 要动画的属性名 */
    private String propertyName;

    /**
     * The target and property name must be set before start; until then, updates only emit
     * VALUE_CHANGED.
     */
    public QPropertyAnimation() {}

    /**
     * 创建属性动画.
     *
     * @param target         目标对象
     * @param propertyName   属性名（如 "x", "y", "width", "height"）
     */
    public QPropertyAnimation(QObject target, String propertyName) {
        this.target = target;
        this.propertyName = propertyName;
    }

    /**
     * 创建属性动画（指定时长）.
     *
     * @param target       目标对象
     * @param propertyName 属性名
     * @param duration     动画时长（毫秒）
     */
    public QPropertyAnimation(QObject target, String propertyName, int duration) {
        this(target, propertyName);
        // setDuration raises values below 1 to 1.
        setDuration(duration);
    }

    /**
     * 设置目标对象.
     *
     * @param target 目标对象
     */
    public void setTargetObject(QObject target) {
        this.target = target;
    }

    /**
     * 获取目标对象.
     *
     * @return 目标对象
     */
    public QObject targetObject() {
        return target;
    }

    /**
     * 设置属性名.
     *
     * @param name 属性名
     */
    public void setPropertyName(String name) {
        this.propertyName = name;
    }

    /**
     * 获取属性名.
     *
     * @return 属性名
     */
    public String propertyName() {
        return propertyName;
    }

    @Override
    protected void updateCurrentValue(double value) {
        super.updateCurrentValue(value);
        if (target != null && propertyName != null && !propertyName.isEmpty()) {
            // The value is truncated toward zero, e.g. 99.7 becomes 99 and -0.5 becomes 0.
            target.setProperty(propertyName, (int) value);
            if (target instanceof QWidget w) {
                // Widgets are asked to repaint after every value change.
                w.update();
            }
        }
    }
}
