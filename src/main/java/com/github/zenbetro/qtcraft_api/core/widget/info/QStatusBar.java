package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.network.chat.Component;

/**
 * A status bar displaying a message line.
 * Permanent widgets can be added after the message for persistent UI elements.
 */
public class QStatusBar extends QWidget {

    private final QLabel statusLabel;
    private final QHBoxLayout layout = new QHBoxLayout(this);

    private static final QColor BG = new QColor(0xFF1E1E1E);
    private static final QColor BORDER_TOP = new QColor(0xFF333333);

    public QStatusBar() {
        layout.setSpacing(4);
        statusLabel = new QLabel(Component.literal(""));
        statusLabel.setTextColor(QTheme.TEXT.secondary);
        // Stretch 1 lets the message take the free space, so permanent widgets end up at the right
        // in the order they are added.
        layout.addWidget(statusLabel, 1); // stretch to fill
        // Fixed at 22px to match sizeHint's height.
        setFixedHeight(22);
    }

    /**
     * Shows a message in the status bar.
     */
    public void showMessage(String msg) {
        statusLabel.setText(Component.literal(msg));
        update();
    }

    /**
     * Clears the current message.
     */
    public void clearMessage() {
        statusLabel.setText(Component.literal(""));
        update();
    }

    /**
     * Adds a persistent widget after the message label.
     */
    public void addPermanentWidget(QWidget w) {
        layout.addWidget(w);
    }

    /**
     * Adds a permanent widget with the given stretch.
     */
    public void addPermanentWidget(QWidget w, int stretch) {
        layout.addWidget(w, stretch);
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;
        p.fillRect(0, 0, width(), height(), BG);
        p.setColor(BORDER_TOP);
        // The 1px top border is filled after the background so it is not painted over.
        p.fillRect(0, 0, width(), 1, BORDER_TOP);
    }

    @Override
    public QSize sizeHint() { return new QSize(200, 22); }
}
