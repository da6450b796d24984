package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

import net.minecraft.network.chat.Component;

/**
 * Gradient button — draws a horizontal or vertical linear gradient as background.
 *
 * <pre>{@code
 * QGradientButton btn = new QGradientButton(Component.literal("确认"));
 * btn.setGradient(new QColor(0xFF4CAF50), new QColor(0xFF2E7D32)); // green gradient
 * btn.setHorizontal(true); // left to right
 * btn.setOnClick(this::confirm);
 * }</pre>
 */
public class QGradientButton extends QPushButton {

    private QColor gradientFrom = new QColor(0xFF6DD5FA);
    private QColor gradientTo = new QColor(0xFF2980B9);
    private boolean horizontal = false;

    // Overlay states
    private static final QColor HOVER_OVERLAY = new QColor(0x22FFFFFF);
    private static final QColor PRESS_OVERLAY = new QColor(0x44000000);
    private static final QColor DISABLED_OVERLAY = new QColor(0x88AAAAAA);

    public QGradientButton() {
        // With an empty label, paintEvent skips the text step and draws only the gradient, overlay
        // and border.
        this(Component.literal(""));
    }

    public QGradientButton(Component text) {
        super(text);
    }

    /** Set gradient colors (ARGB). */
    public void setGradient(QColor from, QColor to) {
        this.gradientFrom = from;
        this.gradientTo = to;
        update();
    }

    /** true = left→right, false = top→bottom. */
    public void setHorizontal(boolean h) {
        this.horizontal = h;
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // full background gradient
        painter.fillGradientRect(0, 0, width(), height(),
                gradientFrom, gradientTo, horizontal);

        // state overlay (dim or tint)
        if (!isEnabled()) {
            // Only one overlay is drawn, checked in this order: disabled, then pressed, then
            // hover.
            painter.fillRect(0, 0, width(), height(), DISABLED_OVERLAY);
        } else if (state == QPushButton.State.PRESSED) {
            painter.fillRect(0, 0, width(), height(), PRESS_OVERLAY);
        } else if (isHovered()) {
            painter.fillRect(0, 0, width(), height(), HOVER_OVERLAY);
        }

        // text
        if (text() != null && !text().getString().isEmpty()) {
            painter.setColor(QColor.WHITE);
            int tw = painter.textWidth(text());
            // Centers the text; for width 80 and text width 30, tx = 25.
            int tx = (width() - tw) / 2;
            int ty = (height() - painter.textHeight()) / 2;
            painter.drawText(text(), tx, ty);
        }

        // thin border
        painter.setColor(new QColor(0x44000000));
        // Drawn last, so the border sits over the gradient, the overlay and the text.
        painter.drawRect(0, 0, width(), height());
    }
}
