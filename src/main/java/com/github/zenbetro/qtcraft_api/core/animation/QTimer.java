/*
 * Measures time from a wall-clock start stamp and fires TIMEOUT from tick, which the animation
 * manager calls each frame. start registers the timer with the manager and stop unregisters it.
 * pause stores the elapsed time, and resume sets the start stamp back by that amount. Repeating
 * timers move the start stamp forward by exactly one interval per firing.
 */
package com.github.zenbetro.qtcraft_api.core.animation;

import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotContext;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;

/**
 * 定时器 (QTimer).
 *
 * <p>对齐 Qt 的 QTimer，基于信号槽机制的定时器。
 * 通过 {@link QAnimationManager} 驱动，在每次 tick 时检查是否到期。
 *
 * <p>实现了 {@link ISignal} 接口，可以通过 {@code emit()} 发射信号。
 */
public class QTimer implements ISignal {

    /** 超时信号 */
    public static final SignalKeyRunner TIMEOUT =
            SignalSlotUtil.createSignalRunner("timerTimeout");

    private final SignalSlotContext connectContext = SignalSlotUtil.create();

    /** 定时器间隔（毫秒） */
    private int interval = 1000;
    /** 是否单次触发 */
    private boolean singleShot;
    /** 是否正在运行 */
    private boolean running;
    /** 启动时间戳 */
    private long startTime;
    /** 累计已运行时间（用于暂停/恢复） */
    private long elapsedOnPause;
    /** 是否处于暂停状态 */
    private boolean paused;

    @Override
    public SignalSlotContext getConnectContext() {
        return connectContext;
    }

    /**
     * 设置定时器间隔.
     *
     * @param ms 间隔（毫秒）
     */
    public void setInterval(int ms) {
        // Zero or negative intervals become 1 ms. tick reads the interval on each call, so a
        // change applies to a running timer at its next check.
        this.interval = Math.max(1, ms);
    }

    /**
     * 获取定时器间隔.
     *
     * @return 间隔（毫秒）
     */
    public int interval() {
        return interval;
    }

    /**
     * 设置是否为单次触发模式.
     *
     * @param single true 为单次模式（触发一次后自动停止）
     */
    public void setSingleShot(boolean single) {
        this.singleShot = single;
    }

    /**
     * 获取是否为单次触发模式.
     *
     * @return 是否为单次模式
     */
    public boolean isSingleShot() {
        return singleShot;
    }

    /**
     * 获取是否正在运行.
     *
     * @return 是否正在运行
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 获取是否处于暂停状态.
     *
     * @return 是否已暂停
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 启动定时器.
     */
    public void start() {
        start(interval);
    }

    /**
     * 启动定时器并设置间隔.
     *
     * @param ms 间隔（毫秒）
     */
    public void start(int ms) {
        setInterval(ms);
        this.running = true;
        this.paused = false;
        this.startTime = System.currentTimeMillis();
        this.elapsedOnPause = 0;
        // addTimer ignores a timer that is already registered, so start on a running timer
        // restarts its count without adding a second entry.
        QAnimationManager.getInstance().addTimer(this);
    }

    /**
     * 停止定时器.
     */
    public void stop() {
        this.running = false;
        QAnimationManager.getInstance().removeTimer(this);
    }

    /**
     * 暂停定时器.
     */
    public void pause() {
        if (running && !paused) {
            this.paused = true;
            this.elapsedOnPause = System.currentTimeMillis() - startTime;
        }
    }

    /**
     * 恢复定时器.
     */
    public void resume() {
        if (running && paused) {
            this.paused = false;
            // Example: with interval 1000, paused after 400 ms, the start stamp is set 400 ms in
            // the past on resume, so 600 ms remain.
            this.startTime = System.currentTimeMillis() - elapsedOnPause;
        }
    }

    /**
     * 获取剩余时间.
     *
     * @return 剩余时间（毫秒），如果定时器未运行则返回 0
     */
    public int remainingTime() {
        if (!running) return 0;
        long elapsed = paused
                ? elapsedOnPause
                : System.currentTimeMillis() - startTime;
        // An overdue timer reports 0 rather than a negative remainder.
        return (int) Math.max(0, interval - elapsed);
    }

    /**
     * 获取已经过的时间.
     *
     * @return 已经过的时间（毫秒）
     */
    public int elapsedTime() {
        if (!running) return 0;
        return paused
                ? (int) elapsedOnPause
                : (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * 每帧检查定时器是否到期.
     *
     * @param now 当前时间戳
     * @return true 如果定时器刚好到期
     */
    public boolean tick(long now) {
        // A paused timer stays registered but neither fires nor moves its start stamp.
        if (!running || paused) return false;

        long elapsed = now - startTime;
        // Each call fires TIMEOUT at most once. With interval 100 started at 0, a tick at 350
        // fires and moves the stamp to 100, and a tick at 360 fires again, so late frames catch up
        // one firing at a time.
        if (elapsed >= interval) {
            emit(TIMEOUT);
            // Stopping also removes the timer from the manager. That is allowed mid-loop because
            // the manager iterates a copy.
            if (singleShot) {
                stop();
            } else {
                // 从上一个时间点开始，避免累积误差
                startTime += interval;
            }
            return true;
        }
        return false;
    }
}
