/*
 * Groups child animations and drives them from the group's own tick. Parallel starts every child
 * at once. Sequential starts and ticks one child at a time by index. The shared animations list
 * holds each child at most once, and stop also stops every child. Both groups override tick
 * without calling the base version, so the group itself never interpolates a value.
 */
package com.github.zenbetro.qtcraft_api.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 动画组基类 (QAnimationGroup).
 *
 * <p>管理多个 QVariantAnimation，提供并行(Parallel)和顺序(Sequential)两种组合模式。
 */
public abstract class QAnimationGroup extends QVariantAnimation {

    /** 添加的子动画列表 */
    protected final List<QVariantAnimation> animations = new ArrayList<>();

    /**
     * 添加子动画.
     *
     * @param anim 子动画
     */
    public void addAnimation(QVariantAnimation anim) {
        // A null child or one already added is ignored, so no child is ticked twice in one group
        // tick.
        if (anim != null && !animations.contains(anim)) {
            animations.add(anim);
        }
    }

    /**
     * 移除子动画.
     *
     * @param anim 子动画
     */
    public void removeAnimation(QVariantAnimation anim) {
        animations.remove(anim);
    }

    /**
     * 移除所有子动画.
     */
    public void clearAnimations() {
        animations.clear();
    }

    /**
     * 获取所有子动画.
     *
     * @return 子动画列表（不可修改）
     */
    public List<QVariantAnimation> animations() {
        // This is a read-only view of the live list, so later adds and removes show through it.
        return Collections.unmodifiableList(animations);
    }

    @Override
    public void stop() {
        super.stop();
        for (QVariantAnimation anim : animations) {
            anim.stop();
        }
    }

    // ==================== 并行动画组 ====================

    /**
     * 并行动画组 — 所有子动画同时运行.
     */
    public static class Parallel extends QAnimationGroup {
        @Override
        public boolean tick(long now) {
            // A child that is not running, or that stops during this tick, leaves allDone true.
            // With no children, the group finishes on its first tick.
            boolean allDone = true;
            for (QVariantAnimation anim : animations) {
                if (anim.isRunning()) {
                    anim.tick(now);
                    if (anim.isRunning()) {
                        allDone = false;
                    }
                }
            }
            if (allDone) {
                running = false;
                emit(FINISHED, null);
                return true;
            }
            return false;
        }

        @Override
        public void start() {
            super.start();
            for (QVariantAnimation anim : animations) {
                anim.start();
            }
        }
    }

    // ==================== 顺序动画组 ====================

    /**
     * 顺序动画组 — 子动画依次运行.
     */
    public static class Sequential extends QAnimationGroup {
        private int currentIndex;

        @Override
        public boolean tick(long now) {
            if (currentIndex >= animations.size()) {
                running = false;
                emit(FINISHED, null);
                return true;
            }

            QVariantAnimation current = animations.get(currentIndex);
            // A child is started on the tick that reaches it. Its start time is taken after now,
            // so its first tick normally adds no progress.
            if (!current.isRunning()) {
                current.start();
            }
            current.tick(now);

            // After the index moves on, the next child starts on the following tick, one frame
            // after this one finished. Past the last index, the check at the top ends the group.
            if (!current.isRunning()) {
                currentIndex++;
            }
            return false;
        }

        @Override
        public void start() {
            super.start();
            currentIndex = 0;
        }
    }
}
