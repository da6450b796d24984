/*
 * Push button that paints a fading colour overlay on top of its normal look. highlight() builds a
 * sequential animation that drives highlightProgress up from 0 to 1 and back to 0, calling
 * update() on each step. paintEvent turns that progress into the overlay and border alpha. The
 * progress field is the only state shared between the animation callbacks and painting.
 */
package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.animation.QAnimationGroup;
import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.network.chat.Component;

/**
 * Highlight button — flashes a glowing overlay then fades out.
 *
 * <p>Useful for "just added" feedback, tutorial hints, or attention guidance.
 *
 * <pre>{@code
 * QHighlightButton hb = new QHighlightButton(Component.literal("新物品"));
 * hb.setHighlightColor(new QColor(0xFFFFF176));  // warm yellow glow
 * hb.highlight();
 * }</pre>
 *
 * <p>Call {@link #highlight()} again to re-trigger the animation.
 */
public class QHighlightButton extends QPushButton {

    private QColor highlightColor = new QColor(0xFFFFAA00);
    /**
     * Stays at its default 0 until highlight() runs, so paintEvent draws no overlay on a fresh
     * button.
     */
    private float highlightProgress; // 0=gone, 1=full

    public QHighlightButton() {
        this(Component.literal(""));
    }

    public QHighlightButton(Component text) {
        super(text);
    }

    public QHighlightButton(Component text, QColor highlightColor) {
        super(text);
        this.highlightColor = highlightColor;
    }

    public void setHighlightColor(QColor color) {
        // No update() is called here, so the new colour appears only at the next repaint.
        this.highlightColor = color;
    }

    public QColor highlightColor() {
        return highlightColor;
    }

    /**
     * Trigger the highlight flash animation.
     * Rises to full intensity then fades out over ~500ms.
     */
    public void highlight() {
        // Rise phase: 200 ms from 0.0 to 1.0 with OutCubic easing; with the 300 ms fall, the whole
        // flash lasts about 500 ms.
        QVariantAnimation fadeIn = new QVariantAnimation();
        fadeIn.setDuration(200);
        fadeIn.setStartValue(0.0);
        fadeIn.setEndValue(1.0);
        fadeIn.setEasingCurve(QEasingCurve.Type.OutCubic);
        fadeIn.connect(QVariantAnimation.VALUE_CHANGED,
                this, new SlotKeyConsumer<>("onFadeIn", (self, v) -> {
                    // Each animation step stores the value and requests a repaint, which is how
                    // paintEvent sees the new progress.
                    highlightProgress = v.floatValue();
                    update();
                }));

        QVariantAnimation fadeOut = new QVariantAnimation();
        fadeOut.setDuration(300);
        fadeOut.setStartValue(1.0);
        fadeOut.setEndValue(0.0);
        fadeOut.setEasingCurve(QEasingCurve.Type.InCubic);
        fadeOut.connect(QVariantAnimation.VALUE_CHANGED,
                this, new SlotKeyConsumer<>("onFadeOut", (self, v) -> {
                    highlightProgress = v.floatValue();
                    update();
                }));

        // The sequential group runs the fall only after the rise ends, so progress climbs to 1 and
        // then drops back to 0.
        QAnimationGroup.Sequential seq = new QAnimationGroup.Sequential();
        seq.addAnimation(fadeIn);
        seq.addAnimation(fadeOut);
        seq.start();

        // Each call builds and starts a fresh group and registers it with the shared animation
        // manager.
        QAnimationManager.getInstance().add(seq);
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        // Normal button painting runs first, so the overlay lands on top of it.
        super.paintEvent(event);

        // Skips the painter entirely while no highlight is showing.
        if (highlightProgress <= 0) return;

        QPainter painter = event.painter();
        if (painter == null) return;

        // draw highlight overlay
        QColor hl = highlightColor.withAlpha((int) (0x55 * highlightProgress));
        // Overlay alpha scales with progress up to 0x55; at progress 0.5 it is (int)(85 × 0.5) =
        // 42.
        painter.fillRect(0, 0, width(), height(), hl);

        // bright border
        if (highlightProgress > 0.5f) {
            // Maps the upper half of progress, 0.5 to 1, onto 0 to 1; at progress 0.75 the ratio
            // is 0.5 and the border alpha is (int)(170 × 0.5) = 85.
            float borderRatio = (highlightProgress - 0.5f) * 2;
            QColor border = highlightColor.withAlpha((int) (0xAA * borderRatio));
            painter.setColor(border);
            painter.drawRect(0, 0, width(), height());
        }
    }
}
