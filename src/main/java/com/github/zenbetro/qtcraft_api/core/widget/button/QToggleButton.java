/*
 * A push button that also keeps a checked flag, flipped on each completed left click, and draws a
 * tint and glow over the normal button painting while checked. toggle starts a one-second bounce
 * animation whose values, from 0 to 1, land in animProgress and trigger repaints. setChecked alone
 * changes the flag without animating. The flag is saved to and restored from the state tag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class QToggleButton extends QPushButton {

    private boolean checked;
    private float animProgress;

    public QToggleButton() {
        this(Component.literal(""));
    }

    public QToggleButton(Component text) {
        super(text);
    }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checkedValue) {
        // Only a real change marks state dirty and repaints; loadState uses this path, so restored
        // values do not animate.
        if (this.checked == checkedValue) return;
        this.checked = checkedValue;
        markStateDirty();
        update();
    }

    public void toggle() {
        setChecked(!checked);
        playToggleAnim();
    }

    private void playToggleAnim() {
        // A new animation is built on every toggle and registered with the shared manager before
        // start; each VALUE_CHANGED value is copied into animProgress.
        QVariantAnimation anim = new QVariantAnimation();
        anim.setDuration(1000);
        anim.setStartValue(0.0);
        anim.setEndValue(1.0);
        anim.setEasingCurve(QEasingCurve.Type.OutBounce);
        anim.connect(QVariantAnimation.VALUE_CHANGED, this, new SlotKeyConsumer<Object, Double>("onToggle", (self, v) -> {
            animProgress = v.floatValue();
            update();
        }));
        QAnimationManager.getInstance().add(anim);
        anim.start();
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        if (!isEnabled()) return;
        if (event.button() == QMouseEvent.Button.Left && state() == QPushButton.State.PRESSED) {
            toggle();
            state = isHovered() ? QPushButton.State.HOVERED : QPushButton.State.NORMAL;
            emit(CLICKED);
            if (soundPlayer != null) soundPlayer.run();
            update();
            event.accept();
        }
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        super.paintEvent(event);

        QPainter painter = event.painter();
        if (painter == null) return;

        if (checked) {
            QColor tint = new QColor(0x440088FF);
            // animProgress 0.5 gives r = 0x44 + 34 = 102 and a = 255 - 42 = 213; at 1.0, r is 136
            // and a is 170.
            if (animProgress > 0) {
                int r = 0x44 + (int)(0x88 * animProgress / 2);
                int g = 0;
                int b = 0x88;
                int a = 255 - (int)(0x55 * animProgress);
                tint = new QColor(a, r, g, b);
            }
            painter.fillRect(0, 0, width(), height(), tint);
            painter.setColor(new QColor(0xFF0088FF));
            painter.drawRect(0, 0, width(), height());

            if (animProgress > 0) {
                // At full progress glow is 0.3, giving third and fourth values of 40 and 76,
                // filled inside a 2-pixel inset.
                float glow = animProgress * 0.3f;
                QColor glowColor = new QColor(0x88, 0, (int)(0x88 * glow), (int)(0xFF * glow));
                painter.fillRect(2, 2, width() - 4, height() - 4, glowColor);
            }
        }
    }

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("checked", checked);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("checked")) {
            setChecked(tag.getBoolean("checked"));
        }
    }
}
