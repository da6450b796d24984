/*
 * Shows short colored message bars that slide up into place over a parent widget, stack downward
 * from its top right and go away after a delay. The static show methods build a toast, place it
 * below the slots of toasts already visible and call showAt, which starts the slide-in and a
 * single-shot dismiss timer. dismiss, whether from that timer or a caller, takes the toast out of
 * the shared activeToasts list, moves the remaining visible toasts up to close the gap, and slides
 * this one out before detaching it. clearAll drops all toasts at once with no animation.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.animation.QTimer;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class QToast extends QWidget {
    public enum Type { Info, Success, Warning, Error }

    private static final int DEFAULT_DURATION = 3000;
    private static final int SLIDE_DURATION = 300;

    private final QLabel label;
    private QTimer dismissTimer;
    private QVariantAnimation slideAnim;
    /**
     * Set by repositionToasts when another toast's removal moves this one, and kept so a later
     * reposition or dismiss can stop it.
     */
    private QVariantAnimation repositionAnim;

    public QToast(String message, Type type) {
        setFixedHeight(32);

        var layout = new QHBoxLayout(this);
        layout.setContentsMargins(12, 0, 12, 0);
        label = new QLabel();
        label.setText(Component.literal(message));
        label.setAlignment(QLabel.Alignment.Center);
        layout.addWidget(label);

        switch (type) {
            case Info -> setStyleSheet("background-color: #3498db; color: white; border-radius: 4px;");
            case Success -> setStyleSheet("background-color: #2ecc71; color: white; border-radius: 4px;");
            case Warning -> setStyleSheet("background-color: #f39c12; color: white; border-radius: 4px;");
            case Error -> setStyleSheet("background-color: #e74c3c; color: white; border-radius: 4px;");
        }
    }

    public void showAt(QWidget parent, int x, int y) {
        setParent(parent);
        // Width comes from sizeHint, which is the label width plus the 24 pixels of side margins;
        // the height stays at the fixed 32.
        resize(sizeHint().width(), height());
        // Starts one toast height below the target, so the slide-in rises by exactly that height;
        // for example, target 10 starts at 42.
        move(x, y + height());
        setVisible(true);
        raise();

        // 滑入动画
        slideAnim = new QVariantAnimation();
        slideAnim.setDuration(SLIDE_DURATION);
        slideAnim.setStartValue(y + height());
        slideAnim.setEndValue(y);
        slideAnim.setEasingCurve(QEasingCurve.Type.OutBack);
        // x is taken from the call, so the toast moves only vertically while sliding.
        slideAnim.connect(QVariantAnimation.VALUE_CHANGED, this, new SlotKeyConsumer<>("onSlide", (self, value) -> {
            move(x, value.intValue());
        }));
        QAnimationManager.getInstance().add(slideAnim);
        slideAnim.start();

        // 自动消失
        dismissTimer = new QTimer();
        dismissTimer.setSingleShot(true);
        dismissTimer.setInterval(DEFAULT_DURATION);
        dismissTimer.connect(QTimer.TIMEOUT, this, new SlotKeyRunner("onDismiss", self -> {
            dismiss();
        }));
        dismissTimer.start();
    }

    public void dismiss() {
        // Stopping the timer keeps a manual dismiss from being followed by a second one from the
        // timer. Stopping the slide-in and a reposition keeps them from fighting the slide-out
        // over the position.
        if (dismissTimer != null) dismissTimer.stop();
        if (slideAnim != null && slideAnim.isRunning()) slideAnim.stop();
        if (repositionAnim != null && repositionAnim.isRunning()) repositionAnim.stop();
        // 从活动列表移除并重新布局剩余
        activeToasts.remove(this);
        repositionToasts();
        // 滑出动画
        var outAnim = new QVariantAnimation();
        outAnim.setDuration(200);
        // Rises by its own height from wherever it is now, which may still be mid-slide-in; for
        // example, from 46 to 14.
        outAnim.setStartValue(y());
        outAnim.setEndValue(y() - height());
        outAnim.setEasingCurve(QEasingCurve.Type.InQuad);
        outAnim.connect(QVariantAnimation.VALUE_CHANGED, this, new SlotKeyConsumer<>("onSlideOut", (self, value) -> move(x(), value.intValue())));
        // The toast is hidden and detached only when the slide-out ends, so it stays drawn while
        // it moves.
        outAnim.connect(QVariantAnimation.FINISHED, this, new SlotKeyConsumer<>("onFinished", (self, v) -> {
            setVisible(false);
            setParent(null);
        }));
        QAnimationManager.getInstance().add(outAnim);
        outAnim.start();
    }

    @Override public QSize sizeHint() {
        // The 24 matches the 12-pixel left and right contents margins. 120 is the fallback width
        // while the label is not set yet.
        return new QSize(label != null ? label.sizeHint().width() + 24 : 120, 32);
    }

    // ===== 便捷入口 =====

    private static final List<QToast> activeToasts = new ArrayList<>();
    /**
     * show and repositionToasts both stack from a top offset of 10 with this gap, so the slots
     * they compute agree.
     */
    private static final int TOAST_SPACING = 4;

    public static void show(QWidget parent, String message) {
        show(parent, message, Type.Info);
    }

    public static void show(QWidget parent, String message, Type type) {
        var toast = new QToast(message, type);
        // Goes below the slots of the visible toasts, stacked from 10 as repositionToasts does, so
        // a toast still sliding counts at its target. For example, one toast of height 32 gives
        // 10+32+4 = 46.
        int y = 10;
        for (QToast t : activeToasts) {
            if (t.isVisible()) {
                y += t.height() + TOAST_SPACING;
            }
        }
        // Right-aligns the toast 10 pixels from the parent's right edge. A message wider than the
        // parent gives a negative x.
        int x = parent.width() - toast.sizeHint().width() - 10;
        toast.showAt(parent, x, y);
        activeToasts.add(toast);
    }

    /**
     * Recomputes each visible toast's slot from the top and animates only the toasts that are not
     * already there. For example, with toasts at 10 and 46, dismissing the first leaves one toast
     * whose slot is 10, so it slides from 46 to 10 over 200 ms.
     */
    private static void repositionToasts() {
        int y = 10;
        for (QToast t : activeToasts) {
            if (!t.isVisible()) continue;
            int targetY = y;
            if (t.y() != targetY) {
                // The running reposition is stopped so the new one starts from the toast's current
                // y and two animations do not both move it.
                if (t.repositionAnim != null && t.repositionAnim.isRunning()) {
                    t.repositionAnim.stop();
                }
                t.repositionAnim = new QVariantAnimation();
                t.repositionAnim.setDuration(200);
                t.repositionAnim.setStartValue(t.y());
                t.repositionAnim.setEndValue(targetY);
                t.repositionAnim.setEasingCurve(QEasingCurve.Type.OutQuad);
                int finalX = t.x();
                t.repositionAnim.connect(QVariantAnimation.VALUE_CHANGED, t, new SlotKeyConsumer<>("onReposition", (self, value) -> {
                    t.move(finalX, value.intValue());
                }));
                QAnimationManager.getInstance().add(t.repositionAnim);
                t.repositionAnim.start();
            }
            // Advances from the target rather than the current y, so a toast still moving does not
            // push the ones below it.
            y = targetY + t.height() + TOAST_SPACING;
        }
    }

    /** 立即清理所有活动 Toast */
    public static void clearAll() {
        // Walks a copy of the list and hides and detaches each visible toast with no slide-out. It
        // then empties the shared list, so the next toast starts again at 10.
        for (var t : new ArrayList<>(activeToasts)) {
            if (t.isVisible()) {
                t.setVisible(false);
                t.setParent(null);
            }
        }
        activeToasts.clear();
    }
}
