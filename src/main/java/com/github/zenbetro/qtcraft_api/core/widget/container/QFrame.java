/*
 * Paints a frame chosen by shape and shadow. Box draws an outer rectangle whose gray shade depends
 * on the shadow; Sunken and Raised add an inner rectangle in black or white. HLine and VLine draw
 * one MID-colored line through the middle. NoFrame and Panel match neither branch, so nothing is
 * drawn. Each setter requests a repaint.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * Qt-like frame: draws a box outline with optional shadow line.
 *
 * <pre>
 * var frame = new QFrame();
 * frame.setShape(QFrame.Shape.Box);
 * frame.setShadow(QFrame.Shadow.Plain);
 * frame.resize(100, 50);
 * parent.addWidget(frame);
 * </pre>
 */
public class QFrame extends QWidget {
    public enum Shape  { NoFrame, Box, Panel, VLine, HLine }
    public enum Shadow { Plain, Sunken, Raised }

    private Shape  shape  = Shape.Box;
    private Shadow shadow = Shadow.Plain;
    private int    lineWidth = 1;
    private int    midLineWidth = 0;

    private static final QColor LIGHT  = new QColor(0xFFFFFFFF);
    private static final QColor DARK   = new QColor(0xFF000000);
    private static final QColor MID    = new QColor(0xFF888888);

    public Shape shape() { return shape; }

    public void setShape(Shape s) { shape = s; update(); }

    public Shadow shadow() { return shadow; }

    public void setShadow(Shadow s) { shadow = s; update(); }

    public int lineWidth() { return lineWidth; }

    /**
     * Values below 1, including 0 and negatives, are stored as 1.
     */
    public void setLineWidth(int w) { lineWidth = Math.max(1, w); update(); }

    @Override
    protected void paintEvent(QPaintEvent event) {
        var painter = event.painter();
        if (painter == null) return;

        if (shape == Shape.Box) {
            // Plain falls to the default shade.
            QColor color = switch (shadow) {
                case Sunken -> new QColor(0xFF555555);
                case Raised -> new QColor(0xFF777777);
                default     -> new QColor(0xFF666666);
            };
            painter.setColor(color);
            painter.drawRect(0, 0, width(), height());
            // The inner rectangle is inset by one pixel on every side, just inside the outer one.
            if (shadow == Shadow.Sunken) {
                painter.setColor(DARK);
                painter.drawRect(1, 1, width() - 2, height() - 2);
            } else if (shadow == Shadow.Raised) {
                painter.setColor(LIGHT);
                painter.drawRect(1, 1, width() - 2, height() - 2);
            }
        } else if (shape == Shape.HLine || shape == Shape.VLine) {
            painter.setColor(MID);
            if (shape == Shape.HLine) {
                // A one-pixel line at half the height: an 11-tall frame draws at y 5.
                painter.fillRect(0, height() / 2, width(), 1);
            } else {
                painter.fillRect(width() / 2, 0, 1, height());
            }
        }
    }
}
