/*
 * Draws a titled, filled frame that extends QFrame but replaces its painting. When checkable, a
 * click on the body toggles a checked state, and that state shows or hides the widget children.
 * The frame's top edge is lowered by half the title height, and a filled strip blanks the frame
 * line behind the title text. contentsRect and sizeHint have no painter, so they use fixed
 * text-height estimates. A press on a child or in the top 10 rows is passed on unaccepted.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;

/**
 * Qt-like group box: a titled frame that can contain child widgets
 * and optionally be checkable for showing/hiding its contents.
 *
 * <pre>
 * var group = new QGroupBox("Settings");
 * group.setCheckable(true);
 * group.setChecked(true);
 * group.setLayout(vbox);
 * parent.addWidget(group);
 * </pre>
 */
public class QGroupBox extends QFrame {
    private String  title = "";
    private boolean checkable;
    /**
     * Starts true, matching children being visible by default.
     */
    private boolean checked = true;

    /**
     * paintEvent here does not call QFrame's version, so these values only change what shape() and
     * shadow() report.
     */
    public QGroupBox() {
        setShape(Shape.Box);
        setShadow(Shadow.Sunken);
        setLineWidth(1);
    }

    public QGroupBox(String title) {
        this();
        // Assigned directly, without setTitle's null-to-empty replacement or a repaint.
        this.title = title;
    }

    public String title() { return title; }

    public void setTitle(String t) {
        this.title = t != null ? t : "";
        update();
    }

    public boolean isCheckable() { return checkable; }

    public void setCheckable(boolean c) { this.checkable = c; update(); }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean c) {
        // Acts only on a change, so repeating the current value leaves individually set child
        // visibility alone.
        if (this.checked != c) {
            this.checked = c;
            update();
            // Applies only to the children present at call time. Children added later keep their
            // own visibility.
            for (var child : widgetChildren()) child.setVisible(c);
        }
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        var painter = event.painter();
        if (painter == null) return;

        // Title region
        int titleW = title.isEmpty() ? 0 : painter.textWidth(title) + 8;
        int titleH = title.isEmpty() ? 0 : painter.textHeight();
        // The frame top sits at half the title height: with a text height of 9 the frame starts at
        // y 4.
        QRect frameRect = new QRect(0, titleH / 2, width(), height() - titleH / 2);

        // Draw frame
        painter.setColor(QTheme.BORDER.normal);
        painter.drawRect(frameRect);
        painter.fillRect(frameRect.adjusted(1, 1, -1, -1), QTheme.BG.dark);

        // Erase title gap
        if (!title.isEmpty()) {
            // Fills from x 6 across titleW, which is the text width plus 8. This covers the
            // frame's top line with 4 pixels of padding either side of the text at x 10.
            painter.fillRect(6, 0, titleW, titleH, QTheme.BG.dark);
        }

        // Draw title text
        if (!title.isEmpty()) {
            painter.setColor(QTheme.TEXT.primary);
            // titleH equals the text height here, so the offset is 0 and the text sits at the top.
            painter.drawText(title, 10, (titleH - painter.textHeight()) / 2);
        }
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Presses in the top 10px, or on a visible child, are ignored and left unaccepted, so the
        // child gets them.
        if (event.y() < 10 || childAt(event.x(), event.y()) != null) return;  // ignore title bar
        // The press is accepted whether or not the box is checkable.
        if (checkable) setChecked(!checked);
        event.accept();
    }

    @Override
    protected QRect contentsRect() {
        // With a title, th = 8/2+2 = 6 and the contents start at (2, 8). Without one they start at
        // (2, 2).
        int th = title.isEmpty() ? 0 : textHeight() / 2 + 2;
        return new QRect(2, th + 2, Math.max(1, width() - 4), Math.max(1, height() - th - 4));
    }

    private int textHeight() {
        // Approximate without painter
        return 8;
    }

    @Override
    public QSize sizeHint() {
        int titleH = 10;
        int contentW = 0, contentH = 0;
        if (layout() != null) {
            QSize layoutHint = layout().sizeHint();
            contentW = layoutHint.width();
            contentH = layoutHint.height();
        }
        // Takes the maximum of the layout hint and each child's hint, not their sum.
        for (var child : widgetChildren()) {
            QSize hint = child.sizeHint();
            contentW = Math.max(contentW, hint.width());
            contentH = Math.max(contentH, hint.height());
        }
        // frameH = max(5, 2)+2 = 7. Content of 100x50 gives 104 x (10+50+7) = 104x67, and the
        // result is at least 60x40.
        int frameH = Math.max(titleH / 2, 2) + 2;
        return new QSize(Math.max(60, contentW + 4), Math.max(40, titleH + contentH + frameH));
    }
}
