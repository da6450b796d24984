/*
 * A single shared driver ticks every registered animation and timer once per tickAll call, using
 * one timestamp for the whole frame. An animation is dropped when its tick returns true. A timer
 * is dropped once it is no longer running.
 */
package com.github.zenbetro.qtcraft_api.core.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局动画管理器 — 负责统一驱动所有动画和定时器.
 */
public class QAnimationManager {

    private static final QAnimationManager INSTANCE = new QAnimationManager();

    /** 活跃的动画列表 */
    private final List<QVariantAnimation> animations = new ArrayList<>();

    /** 活跃的定时器列表 */
    private final List<QTimer> timers = new ArrayList<>();

    /** 上一帧时间 */
    private long lastTick = System.currentTimeMillis();

    private QAnimationManager() {}

    /**
     * 获取单例实例.
     */
    public static QAnimationManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加动画到管理器.
     *
     * @param anim 动画实例
     */
    public void add(QVariantAnimation anim) {
        // Duplicates are skipped, so an animation is ticked at most once per frame.
        if (anim != null && !animations.contains(anim)) {
            animations.add(anim);
        }
    }

    /**
     * 从管理器移除动画.
     *
     * @param anim 动画实例
     */
    public void remove(QVariantAnimation anim) {
        animations.remove(anim);
    }

    /**
     * 添加定时器到管理器.
     *
     * @param timer 定时器实例
     */
    public void addTimer(QTimer timer) {
        if (timer != null && !timers.contains(timer)) {
            timers.add(timer);
        }
    }

    /**
     * 从管理器移除定时器.
     *
     * @param timer 定时器实例
     */
    public void removeTimer(QTimer timer) {
        timers.remove(timer);
    }

    /**
     * 清空所有动画和定时器.
     */
    public void clear() {
        animations.clear();
        timers.clear();
    }

    /**
     * 每帧更新所有动画和定时器.
     */
    public void tickAll() {
        // One timestamp for all animations and timers keeps them in step within a frame.
        long now = System.currentTimeMillis();
        long delta = now - lastTick;
        lastTick = now;

        // 限制过大的增量
        if (delta > 100) {
            delta = 100;
        }

        // 复制一份遍历，避免 ConcurrentModificationException
        for (QVariantAnimation anim : List.copyOf(animations)) {
            boolean finished = anim.tick(now);
            if (finished) {
                animations.remove(anim);
            }
        }

        for (QTimer timer : List.copyOf(timers)) {
            timer.tick(now);
        }

        // 清理已停止的定时器
        timers.removeIf(t -> !t.isRunning());
    }

    /**
     * 获取当前活跃的动画数量.
     */
    public int runningCount() {
        // Paused animations are counted too, because a paused tick returns false and so they stay
        // listed.
        return animations.size();
    }
}
