package com.github.zenbetro.qtcraft_api.core;

/**
 * 控件尺寸策略 — 控制布局引擎如何分配和拉伸控件。
 * <p>
 * 对应 Qt 的 QSizePolicy。定义了水平和垂直方向的尺寸策略，
 * 以及水平/垂直拉伸因子（stretch factor）用于 QHBoxLayout/QVBoxLayout。
 */
public class QSizePolicy {

    /** 尺寸策略枚举，对应 Qt 的 QSizePolicy::Policy */
    public enum Policy {
        /** 固定大小，使用 sizeHint，不能拉伸 */
        Fixed,
        /** 最小大小，使用 sizeHint 作为最小值，可拉伸 */
        Minimum,
        /** 首选大小，使用 sizeHint，可缩小可拉伸 */
        Preferred,
        /** 扩展大小，使用 sizeHint，可任意拉伸 */
        Expanding,
        /** 忽略 sizeHint，使用最大空间 */
        Ignored
    }

    /**
     * The policies are fixed at construction, but the stretch factors can change. Widgets that
     * share one instance therefore share stretch changes.
     */
    private final Policy horizontalPolicy;
    private final Policy verticalPolicy;
    /** 水平拉伸因子：在 QHBoxLayout 中用于分配额外空间 */
    private int horizontalStretch;
    /** 垂直拉伸因子：在 QVBoxLayout 中用于分配额外空间 */
    private int verticalStretch;

    /**
     * Both stretch factors default to 0 here.
     */
    public QSizePolicy(Policy horizontal, Policy vertical) {
        this.horizontalPolicy = horizontal;
        this.verticalPolicy = vertical;
    }

    /**
     * Stretch values are stored as given, with no range check.
     */
    public QSizePolicy(Policy horizontal, Policy vertical, int hStretch, int vStretch) {
        this(horizontal, vertical);
        this.horizontalStretch = hStretch;
        this.verticalStretch = vStretch;
    }

    /** 获取水平尺寸策略 */
    public Policy horizontalPolicy() { return horizontalPolicy; }

    /** 获取垂直尺寸策略 */
    public Policy verticalPolicy() { return verticalPolicy; }

    /** 获取水平拉伸因子 */
    public int horizontalStretch() { return horizontalStretch; }

    /** 获取垂直拉伸因子 */
    public int verticalStretch() { return verticalStretch; }

    /** 设置水平拉伸因子 */
    public void setHorizontalStretch(int stretch) { this.horizontalStretch = stretch; }

    /** 设置垂直拉伸因子 */
    public void setVerticalStretch(int stretch) { this.verticalStretch = stretch; }

    // ── 快捷工厂方法 ──

    /** 固定大小策略 */
    public static QSizePolicy fixed() {
        // Each factory returns a new instance, so changing its stretch never affects other
        // widgets.
        return new QSizePolicy(Policy.Fixed, Policy.Fixed);
    }

    /** 扩展策略 */
    public static QSizePolicy expanding() {
        return new QSizePolicy(Policy.Expanding, Policy.Expanding);
    }

    /** 首选大小策略 */
    public static QSizePolicy preferred() {
        return new QSizePolicy(Policy.Preferred, Policy.Preferred);
    }

    /** 最小大小策略 */
    public static QSizePolicy minimum() {
        return new QSizePolicy(Policy.Minimum, Policy.Minimum);
    }
}
