/*
 * Collects entrance animations for one widget and starts them later. Each fadeIn or slideIn call
 * builds a QVariantAnimation running from 0 to 1. It wires the animation's value and finished
 * signals to update the widget and queues a runnable that registers and starts it. play() runs the
 * queue at most once. then() schedules play() on a 50 ms single-shot timer and returns the owning
 * widget config so the builder chain continues.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.animation.QTimer;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsOpacityEffect;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable animation config.
 * Configure animations fluently, then call .play() or .then() to execute.
 */
public class AnimConfig<W extends QWidget, C extends WidgetCfg<W, C>> {
    /**
     * Static counter shared by all instances, so each animation's slot keys differ, for example
     * animFade0 and then animSlide1.
     */
    private static int animCounter;
    private final W w;
    private final C cfg;
    /**
     * Runnables are added in call order, and play() runs them in that order.
     */
    private final List<Runnable> pendingAnimations = new ArrayList<>();
    /**
     * Set when play() runs the queue; after that, play() and then() do nothing.
     */
    private boolean played;

    AnimConfig(W w, C cfg) {
        this.w = w;
        this.cfg = cfg;
    }

    /** Linear fade in from 0 → 1 opacity. */
    public AnimConfig<W, C> fadeIn(int ms) {
        return fadeIn(ms, QEasingCurve.Type.Linear);
    }

    /** Fade in with easing curve. */
    public AnimConfig<W, C> fadeIn(int ms, QEasingCurve.Type easing) {
        final String key = "animFade" + animCounter++;
        // The effect is attached immediately at opacity 0, so the widget is drawn transparent from
        // configuration until the queued animation runs.
        QGraphicsOpacityEffect effect = new QGraphicsOpacityEffect(0.0F);
        w.setGraphicsEffect(effect);

        QVariantAnimation anim = new QVariantAnimation();
        anim.setDuration(ms);
        anim.setStartValue(0.0);
        anim.setEndValue(1.0);
        anim.setEasingCurve(easing);

        anim.connect(QVariantAnimation.VALUE_CHANGED, w,
            new SlotKeyConsumer<>(key, (self, v) ->
                effect.setOpacity(v.floatValue())
            ));
        // On finish the opacity is set to exactly 1 and the effect is removed, so the widget is
        // drawn without it afterwards.
        anim.connect(QVariantAnimation.FINISHED, w,
            new SlotKeyConsumer<>(key + "_done", (self, v) -> {
                effect.setOpacity(1f);
                w.setGraphicsEffect(null);
            }));

        pendingAnimations.add(() -> {
            QAnimationManager.getInstance().add(anim);
            anim.start();
        });
        return this;
    }

    /** Slide in from offset. */
    public AnimConfig<W, C> slideIn(int dx, int dy, int ms) {
        return slideIn(dx, dy, ms, QEasingCurve.Type.Linear);
    }

    /** Slide in with easing curve. */
    public AnimConfig<W, C> slideIn(int dx, int dy, int ms, QEasingCurve.Type easing) {
        final String key = "animSlide" + animCounter++;
        QVariantAnimation anim = new QVariantAnimation();
        anim.setDuration(ms);
        anim.setStartValue(0.0);
        anim.setEndValue(1.0);
        anim.setEasingCurve(easing);

        // One-element arrays let the lambdas write captured state. The target position is recorded
        // on the first frame, not at configuration, so any moves made before play are kept as the
        // destination.
        final int[] targetX = {0}, targetY = {0};
        final boolean[] firstFrame = {true};

        anim.connect(QVariantAnimation.VALUE_CHANGED, w,
            new SlotKeyConsumer<>(key, (self, v) -> {
                if (firstFrame[0]) {
                    targetX[0] = w.x();
                    targetY[0] = w.y();
                    firstFrame[0] = false;
                }
                float t = v.floatValue();
                // The offset shrinks as t goes from 0 to 1: with target x 100 and dx 40, t 0 gives
                // 140, t 0.5 gives 120 and t 1 gives 100.
                w.setX((int)(targetX[0] + dx * (1 - t)));
                w.setY((int)(targetY[0] + dy * (1 - t)));
            }));
        anim.connect(QVariantAnimation.FINISHED, w,
            new SlotKeyConsumer<>(key + "_done", (self, v) -> {
                // Snaps to the recorded target so the final position is exact, whatever value the
                // last frame produced.
                w.setX(targetX[0]);
                w.setY(targetY[0]);
            }));

        pendingAnimations.add(() -> {
            QAnimationManager.getInstance().add(anim);
            anim.start();
        });
        return this;
    }

    /** Fade in with bounce easing. */
    public AnimConfig<W, C> bounceIn(int ms) {
        // Same as fadeIn with OutBounce easing; the bounce shapes the opacity, not the position.
        fadeIn(ms, QEasingCurve.Type.OutBounce);
        return this;
    }

    /** Start all pending animations once. */
    public AnimConfig<W, C> play() {
        // An empty queue does not set played, so animations added later can still play.
        if (!played && !pendingAnimations.isEmpty()) {
            played = true;
            for (Runnable r : pendingAnimations) r.run();
        }
        return this;
    }

    /** Return to the widget config chain, scheduling pending animations to play shortly after. */
    public C then() {
        // Nothing is scheduled when the queue is empty or has already played.
        if (!pendingAnimations.isEmpty() && !played) {
            QTimer timer = new QTimer();
            timer.setSingleShot(true);
            // Because play() is guarded, calling it by hand before this 50 ms timer fires does not
            // start the animations twice.
            timer.setInterval(50);
            timer.connect(QTimer.TIMEOUT, timer, new SlotKeyRunner<QTimer>("animDefer", t -> {
                play();
            }));
            timer.start();
            QAnimationManager.getInstance().addTimer(timer);
        }
        return cfg;
    }
}
