/*
 * Extends the scroll area with animated vertical scrolling. Wheel steps ease toward a target
 * position, and fling() applies a decaying velocity on a 16 ms timer, then eases to the nearest 40
 * px boundary once the speed is low. The wheel handler and snapToNearest share scrollAnim, and
 * both the wheel handler and fling() stop the other kind of motion before starting their own.
 * Every target is clamped to the range 0 to maxScrollY.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.animation.QTimer;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;

/**
 * 平滑滚动区域 — 基于 {@link QScrollArea} 增强。
 *
 * <p>提供以下动画能力：</p>
 * <ul>
 *   <li><b>滚轮平滑滚动</b> — 每次滚轮事件按预设距离平滑滚动（300ms OutCubic）</li>
 *   <li><b>惯性滑动</b> — 根据给定速度产生惯性滑动并衰减</li>
 *   <li><b>对齐吸附</b> — 惯性滑动停止时吸附到最近的整格对齐位置</li>
 * </ul>
 */
public class QSmoothScrollArea extends QScrollArea {

    /** 平滑滚动时长 (ms)。 */
    private static final int SMOOTH_DURATION = 300;
    /** 惯性滑动衰减系数 [0,1)。 */
    private static final double FLING_FRICTION = 0.92;
    private static final int MIN_FLING_VELOCITY = 200;
    /**
     * Snap targets are multiples of this many pixels.
     */
    private static final int SNAP_INTERVAL = 40; // 吸附间距

    private QVariantAnimation scrollAnim;
    private QTimer flingTimer;
    /**
     * Current fling speed in px/s; a positive value increases scrollY.
     */
    private double flingVelocityY;
    /**
     * Truncated millisecond time of the previous wheel event; only the difference between two
     * values is used.
     */
    private int lastWheelTime;
    private int accumulatedDelta;

    // ======================== 滚轮事件 ========================

    /**
     * 重写滚轮事件：平滑滚动到目标位置。
     *
     * <p>每次滚轮事件计算一个目标滚动位置，
     * 驱动 {@link QVariantAnimation} 从当前位置平滑过渡到目标位置。
     * 使用 OutCubic 缓动曲线。</p>
     */
    @Override
    protected void wheelEvent(QWheelEvent event) {
        if (contentWidget() == null) return;
        int now = (int) System.currentTimeMillis();
        int timeDelta = now - lastWheelTime;
        lastWheelTime = now;
        // Events less than 150 ms apart add to one burst, so the target grows with each notch. For
        // example, two notches of 1 give 80 px, and because a positive delta lowers scrollY, that
        // is 80 px toward the top.
        if (timeDelta < 150) {
            accumulatedDelta += event.delta();
        } else {
            accumulatedDelta = event.delta();
        }
        int targetY = scrollY() - accumulatedDelta * 40;
        int maxY = maxScrollY();
        targetY = Math.max(0, Math.min(maxY, targetY));
        // 停止上一个动画
        if (scrollAnim != null && scrollAnim.isRunning()) {
            scrollAnim.stop();
        }
        stopFling();
        // Starts from the live position, which may be mid-animation, so redirecting does not jump
        // back.
        int fromY = scrollY();
        // When clamping leaves no distance to move, the method returns without accepting the
        // event.
        if (fromY == targetY) return;
        // 平滑滚动动画
        scrollAnim = new QVariantAnimation();
        scrollAnim.setDuration(SMOOTH_DURATION);
        scrollAnim.setStartValue(fromY);
        scrollAnim.setEndValue(targetY);
        scrollAnim.setEasingCurve(QEasingCurve.Type.OutCubic);
        scrollAnim.connect(QVariantAnimation.VALUE_CHANGED, this,
                new SlotKeyConsumer<Object, Double>("onScroll", (self, y) -> {
                    setScrollY(y.intValue());
                }));
        QAnimationManager.getInstance().add(scrollAnim);
        scrollAnim.start();
        event.accept();
    }

    // ======================== 惯性滑动 ========================

    /**
     * 模拟惯性滑动。速度衰减至阈值以下后停止并自动吸附对齐。
     *
     * @param velocityY 初始 Y 轴速度 (px/s)
     */
    public void fling(double velocityY) {
        if (contentWidget() == null) return;
        stopFling();
        stopSmoothAnim();
        flingVelocityY = velocityY;
        // A one-element array lets the tick lambda update the previous tick time.
        long[] lastTime = {System.currentTimeMillis()};
        flingTimer = new QTimer();
        flingTimer.setInterval(16); // ~60fps
        flingTimer.connect(QTimer.TIMEOUT, this, new SlotKeyRunner("onFlingTick", (self) -> {
            long now = System.currentTimeMillis();
            double dt = (now - lastTime[0]) / 1000.0;
            lastTime[0] = now;
            // The distance for each tick comes from the measured time since the last tick, with at
            // least one pixel in the direction of travel; 1000 px/s over 16 ms moves 16 px.
            int delta = (int)(flingVelocityY * dt);
            if (Math.abs(delta) < 1) delta = (int) Math.signum(flingVelocityY);
            int newY = scrollY() + delta;
            // 边界检查
            int maxY = maxScrollY();
            // Reaching either end clamps the position and zeroes the velocity, so the same tick
            // snaps and stops.
            if (newY < 0 || newY > maxY) {
                newY = Math.max(0, Math.min(maxY, newY));
                flingVelocityY = 0;
            }
            setScrollY(newY);
            // 速度衰减
            flingVelocityY *= FLING_FRICTION;
            if (Math.abs(flingVelocityY) < 20) {
                flingVelocityY = 0;
                snapToNearest();
                // The timer is stopped but not cleared, so isFlinging reports false afterwards.
                if (flingTimer != null) flingTimer.stop();
            }
        }));
        flingTimer.start();
    }

    /**
     * 自动吸附对齐。平滑滚动到最近的对齐位置。
     */
    public void snapToNearest() {
        // Rounds to the nearest multiple of 40, with halves going up: 130 becomes 120 and 140
        // becomes 160. The clamp can leave a non-multiple target at the bottom end.
        int target = Math.round(scrollY() / (float)SNAP_INTERVAL) * SNAP_INTERVAL;
        target = Math.max(0, Math.min(maxScrollY(), target));
        if (target != scrollY()) {
            // Held in scrollAnim in place of a smooth scroll, so a new wheel step or fling stops it.
            stopSmoothAnim();
            QVariantAnimation snapAnim = scrollAnim = new QVariantAnimation();
            snapAnim.setDuration(150);
            snapAnim.setStartValue(scrollY());
            snapAnim.setEndValue(target);
            snapAnim.setEasingCurve(QEasingCurve.Type.OutQuad);
            snapAnim.connect(QVariantAnimation.VALUE_CHANGED, this,
                    new SlotKeyConsumer<Object, Double>("onSnap", (self, y) -> setScrollY(y.intValue())));
            QAnimationManager.getInstance().add(snapAnim);
            snapAnim.start();
        }
    }

    /** 停止惯性动画。 */
    public void stopFling() {
        if (flingTimer != null) {
            flingTimer.stop();
            flingTimer = null;
        }
        flingVelocityY = 0;
    }

    /** 停止平滑滚动动画。 */
    public void stopSmoothAnim() {
        if (scrollAnim != null && scrollAnim.isRunning()) {
            scrollAnim.stop();
        }
    }

    /** 是否正在惯性滑动。 */
    public boolean isFlinging() {
        return flingTimer != null && flingTimer.isRunning();
    }


    private int maxScrollY() {
        // Content height minus viewport height, never negative; it is 0 when there is no content
        // widget.
        return Math.max(0, (contentWidget() != null ? contentWidget().height() : 0) - viewportRect().height());
    }
}
