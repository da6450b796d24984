/*
 * Draws a panel with a TITLE_HEIGHT title strip and one content widget fitted below it inside a
 * 1-pixel border. A press in the title strip either closes the panel, if it lands in the rightmost
 * 20 pixels, or records the global pointer position and raises the panel. Later moves over the
 * strip shift the panel by the global delta. close() and show() toggle visibility together with a
 * separate closed flag. Each resize re-fits the content widget.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * Qt-like dock widget: a floating panel with a draggable title bar.
 * Default floating window with own title bar, drag to move, close button.
 * Wraps a single content widget.
 *
 * <pre>
 * var dock = new QDockWidget("Inventory");
 * dock.setWidget(contentPanel);
 * dock.move(10, 10);
 * dock.resize(180, 200);
 * root.addWidget(dock);
 * </pre>
 */
public class QDockWidget extends QWidget {
    private String windowTitle = "";
    private QWidget contentWidget;
    private boolean floating;
    private boolean closed;
    /**
     * Global pointer position from the last press or drag step. Drags apply movement incrementally
     * against it.
     */
    private int lastDragX, lastDragY;
    /**
     * Shared by press hit-testing, the drag area, the content offset and sizeHint.
     */
    private static final int TITLE_HEIGHT = 24;

    public QDockWidget() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    public QDockWidget(String title) {
        this();
        setWindowTitle(title);
    }

    public String windowTitle() { return windowTitle; }

    public void setWindowTitle(String t) {
        // A null title becomes "", so paintEvent can call isEmpty on it.
        this.windowTitle = t != null ? t : "";
        update();
    }

    /** The content widget shown below the title bar. */
    public QWidget contentWidget() { return contentWidget; }

    public void setWidget(QWidget widget) {
        // The previous content widget is destroyed, not just detached, so a caller must not keep
        // using it.
        if (contentWidget != null) contentWidget.destroy();
        this.contentWidget = widget;
        if (widget != null) {
            widget.setParent(this);
            // Fitting depends on the current size. Later size changes redo it through resizeEvent.
            relayout();
        }
    }

    public boolean isFloating() { return floating; }

    /** Close the dock (hides it; can be reopened). */
    public void close() {
        // closed is tracked apart from visibility. show() below is overridden to clear it again.
        closed = true;
        setVisible(false);
    }

    /** Re-open a closed dock. */
    @Override
    public void show() {
        closed = false;
        setVisible(true);
    }

    public boolean isClosed() { return closed; }

    private void relayout() {
        if (contentWidget != null) {
            // Insets by 1 for the border and by TITLE_HEIGHT for the strip: a 180x200 dock gives
            // the content (1, 25, 178, 174). The height is kept at least 1.
            contentWidget.setGeometry(1, 1 + TITLE_HEIGHT, width() - 2, Math.max(1, height() - TITLE_HEIGHT - 2));
        }
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        relayout();
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Presses below the strip are left unaccepted.
        if (event.y() < TITLE_HEIGHT) {
            // Close zone: on a 180-wide dock, x > 160. The painted button spans 162 to 176.
            if (event.x() > width() - 20) {
                close();
                event.accept();
                return;
            }
            // Global coordinates keep the delta correct while the panel moves under the pointer.
            QPoint gp = mapToGlobal(event.pos());
            lastDragX = gp.x();
            lastDragY = gp.y();
            raise();
            event.accept();
            return;
        }
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        // Dragging happens only while the pointer stays inside the strip and the event reports a
        // button. A move that leaves the strip is not applied.
        if (event.y() < TITLE_HEIGHT && event.button() != QMouseEvent.Button.NoButton) {
            QPoint gp = mapToGlobal(event.pos());
            int dx = gp.x() - lastDragX;
            int dy = gp.y() - lastDragY;
            // Example: a press at global (50, 12) and a move to (58, 15) give dx 8 and dy 3, so
            // the panel shifts by (8, 3).
            move(x() + dx, y() + dy);
            lastDragX = gp.x();
            lastDragY = gp.y();
        }
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        var p = event.painter();
        if (p == null) return;

        // Background
        if (qssBackgroundImage() == null && qssBorderImage() == null && qssBackgroundColor() == null) {
            p.fillRect(0, 0, width(), height(), QTheme.BG.window);
        }

        // Border
        p.setColor(QTheme.BORDER.normal);
        // With a radius, the title strip is filled inside the round clip so its corners follow the
        // curve. The clip is cleared before the outline is drawn.
        if (qssBorderRadius() > 0) {
            p.enableRoundClip(0, 0, width(), height(), qssBorderRadius());
            // Title bar
            p.fillRect(1, 1, width() - 2, TITLE_HEIGHT, isHovered() ? QTheme.BG.hover : QTheme.BG.dark);
            p.disableClip();
            p.drawRoundRect(0, 0, width(), height(), qssBorderRadius(), 1f);
        } else {
            p.drawRect(0, 0, width(), height());
            p.fillRect(1, 1, width() - 2, TITLE_HEIGHT, isHovered() ? QTheme.BG.hover : QTheme.BG.dark);
        }

        // Title text (centered in title bar)
        p.setColor(QTheme.TEXT.primary);
        // An empty title still shows this fallback text.
        String display = windowTitle.isEmpty() ? "QDockWidget" : windowTitle;
        // Vertical centring uses integer division: a text height of 9 gives (24-9)/2+1 = 8.
        p.drawText(display, 6, (TITLE_HEIGHT - p.textHeight()) / 2 + 1);

        // Close button (×) at right
        p.setColor(QTheme.SPECIAL.closeHover);
        // A 14x14 box from y 5 to 19, centred in the 24-pixel strip.
        p.fillRect(width() - 18, 5, 14, 14, QTheme.SPECIAL.closeHover);
        p.setColor(QColor.WHITE);
        p.drawText("\u2715", width() - 14, 8);
    }

    @Override
    public QSize sizeHint() {
        // The content area is at least 120x60. Adding the border and the strip gives an empty dock
        // 122x86.
        int cw = 120, ch = 60;
        if (contentWidget != null) {
            cw = Math.max(cw, contentWidget.sizeHint().width());
            ch = Math.max(ch, contentWidget.sizeHint().height());
        }
        return new QSize(cw + 2, ch + TITLE_HEIGHT + 2);
    }
}
