package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.layouts.QVBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;

import net.minecraft.network.chat.Component;

/**
 * Generic full-screen floating overlay with a semi-transparent background
 * and a centered content panel that can be filled with any widget.
 *
 * <pre>
 * QFloatingWidget float_ = new QFloatingWidget(root, 160, 60);
 * float_.addButton("End turn", this::endTurn);
 * float_.addButton("Cancel", this::cancel);
 * </pre>
 *
 * The widget auto-removes its parent's event filter and destroys itself on dismiss.
 */
public class QFloatingWidget extends QWidget {
    /**
     * ARGB colour: partly transparent black dimming the parent.
     */
    private static final QColor OVERLAY_BG = new QColor(0x88000000);

    private final QWidget contentPanel;
    private boolean dismissing;

    /**
     * Parent must be non-null. The overlay takes the parent's size at construction only and does
     * not follow later resizes.
     */
    public QFloatingWidget(QWidget parent, int panelW, int panelH) {
        // — 挂载到 parent —
        setParent(parent);
        setGeometry(0, 0, parent.width(), parent.height());
        raise();
        // Filtering the parent's events lets a press anywhere on the parent dismiss the overlay.
        parent.installEventFilter(this);

        // — 中央内容面板 —
        contentPanel = new QWidget();
        contentPanel.setParent(this);
        // Centred in the parent: a 320x240 parent and a 160x60 panel give (80, 90). A panel larger
        // than the parent gets negative offsets.
        int cx = (parent.width() - panelW) / 2;
        int cy = (parent.height() - panelH) / 2;
        contentPanel.setGeometry(cx, cy, panelW, panelH);

        // contentLayout() casts the panel's layout to QVBoxLayout, so replacing this layout breaks
        // that cast.
        var layout = new QVBoxLayout(contentPanel);
        layout.setSpacing(6);
    }

    public QWidget contentPanel() { return contentPanel; }

    public QVBoxLayout contentLayout() {
        return (QVBoxLayout) contentPanel.layout();
    }

    /** Add a button to the content panel; clicking it closes the overlay. */
    public void addButton(String text, Runnable onClick) {
        var btn = new QPushButton(Component.literal(text));
        btn.setOnClick(() -> {
            // The callback runs before the overlay is torn down.
            if (onClick != null) onClick.run();
            dismiss();
        });
        contentLayout().addWidget(btn, 1);
    }

    public void dismiss() {
        // The guard makes dismiss idempotent, so a button click and an outside press cannot
        // destroy it twice.
        if (dismissing) return;
        dismissing = true;
        // The filter is removed from the parent, if it still has one.
        QObject p = parent();
        if (p != null) p.removeEventFilter(this);
        destroy();
    }

    // ── 点击空白区域关闭 ─────────────────────────

    @Override
    public boolean eventFilter(QObject watched, QEvent event) {
        // Once dismissing, events pass through untouched.
        if (dismissing) return false;

        if (event.type() == QEvent.Type.MouseButtonPress) {
            // 坐标需要转换到我们的坐标系
            int sx = 0, sy = 0;
            if (!(event instanceof QMouseEvent me)) return false;
            if (!(watched instanceof QWidget w)) return false;
            // The press is in the watched widget's local coordinates. It is mapped to global so it
            // can be compared with the panel's global rectangle.
            var screen = w.mapToGlobal(new QPoint(me.x(), me.y()));
            sx = screen.x();
            sy = screen.y();

            // 检查点击是否在 contentPanel 内
            var cpTopLeft = contentPanel.mapToGlobal(QPoint.ZERO);
            var cpScreen = new QRect(
                    cpTopLeft.x(), cpTopLeft.y(),
                    contentPanel.width(), contentPanel.height());
            if (!cpScreen.contains(sx, sy)) {
                dismiss();
                // Returning true consumes the press so it does not reach the parent.
                return true;
            }
        }
        return false;
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // geometry() is in this overlay's coordinates, the same space as the event.
        if (!contentPanel.geometry().contains(event.x(), event.y())) {
            dismiss();
            event.accept();
        }
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        var painter = event.painter();
        if (painter == null) return;
        painter.fillRect(0, 0, width(), height(), OVERLAY_BG);
    }
}
