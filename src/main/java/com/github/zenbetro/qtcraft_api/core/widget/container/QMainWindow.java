/*
 * A top-level container that keeps a single central widget stretched over its whole area.
 * Replacing the central widget destroys the old one. Each resize re-stretches the current one.
 * close() sends a QCloseEvent through event(), and the closeEvent override destroys the window.
 * The window title is only stored.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.events.QCloseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * Qt-like main window: the top-level container with a central widget
 * that is stretched to fill the window.
 *
 * <pre>
 * var win = new QMainWindow();
 * var panel = new QLabel("Hello");
 * win.setCentralWidget(panel);
 * adapter.addWidget(win);
 * </pre>
 */
public class QMainWindow extends QWidget {
    private QWidget centralWidget;
    private String windowTitle = "";

    public QMainWindow() {
        setFocusPolicy(FocusPolicy.StrongFocus);
    }

    public void setCentralWidget(QWidget widget) {
        if (centralWidget != null) {
            // The old central widget is destroyed, not just detached, so callers must not reuse
            // it.
            centralWidget.destroy();
        }
        this.centralWidget = widget;
        if (widget != null) {
            widget.setParent(this);
            // Sets the geometry now, so the widget fills the window before the next resizeEvent.
            updateCentralGeometry();
        }
    }

    public QWidget centralWidget() { return centralWidget; }

    /**
     * Stored as given, with no repaint.
     */
    public void setWindowTitle(String title) { this.windowTitle = title; }
    public String windowTitle() { return windowTitle; }

    public void close() {
        // Goes through event() instead of destroying directly, so the close is handled by
        // closeEvent, which a subclass can override.
        this.event(new QCloseEvent());
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        updateCentralGeometry();
    }

    @Override
    protected void closeEvent(QEvent event) {
        // Default: just destroy
        destroy();
    }

    private void updateCentralGeometry() {
        if (centralWidget != null) {
            centralWidget.setGeometry(0, 0, width(), height());
        }
    }

    @Override
    public QSize sizeHint() {
        // A fixed hint that does not depend on the central widget.
        return new QSize(320, 240);
    }
}
