/*
 * Scrolls a single line of text back and forth when it is wider than the widget, and draws it
 * still at the left edge otherwise. setText and resizeEvent call updateScrollState, which compares
 * the text width against the widget width and starts or stops a timer that is created on first
 * use. The text width is cached until the text changes. Each timer tick runs advance, which steps
 * scrollOffset between 0 and the negative of maxOffset and pauses at each end by stretching the
 * next timer interval to pauseMillis. paintEvent only reads scrollOffset and shifts the clipped
 * text left by that amount.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.animation.QTimer;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.network.chat.Component;

/**
 * A text label that scrolls horizontally when the text is wider than the container.
 * Supports bidirectional scrolling with configurable speed and pause duration.
 */
public class QScrollTextLabel extends QWidget {

    private Component text;
    private QColor textColor;
    private int speed = 1;
    /**
     * Stays 0 or negative: the text is drawn that many pixels left of its resting x of 4.
     */
    private int scrollOffset;
    /**
     * +1 moves toward 0 and -1 moves toward -maxOffset. A fresh start uses +1, so the first tick
     * hits 0 at once and scrolling begins with a pause at the left end.
     */
    private int direction = 1;
    private boolean paused;
    private int pauseMillis = 2000;
    private int timerInterval = 30;
    private QTimer timer;
    /**
     * -1 means not yet measured; setText resets it so getTextWidth measures the new string on its
     * next use.
     */
    private int textWidth = -1;

    public QScrollTextLabel() {
    }

    public QScrollTextLabel(Component text) {
        setText(text);
    }

    public Component text() { return text; }

    public void setText(Component text) {
        this.text = text;
        this.textWidth = -1;
        this.scrollOffset = 0;
        this.direction = 1;
        this.paused = false;
        updateScrollState();
        update();
    }

    public QColor textColor() { return textColor; }
    public void setTextColor(QColor color) { this.textColor = color; update(); }

    /**
     * Pixels moved per tick; values below 1 become 1, so a running scroll always advances.
     */
    public void setSpeed(int pxPerTick) { this.speed = Math.max(1, pxPerTick); }
    public void setPauseMillis(int ms) { this.pauseMillis = Math.max(0, ms); }

    public void start() {
        // A running timer is left as is, so calling start again does not jump the text back to the
        // left edge.
        if (timer != null && timer.isRunning()) return;
        scrollOffset = 0;
        direction = 1;
        paused = false;
        startTimer();
    }

    public void stop() {
        stopTimer();
    }

    private void startTimer() {
        // The timer and its slot are created only once; later calls only restart it, so repeated
        // starts never connect advance twice.
        if (timer == null) {
            timer = new QTimer();
            timer.setInterval(timerInterval);
            timer.connect(QTimer.TIMEOUT, this, new SlotKeyRunner("scrollTick",
                    self -> advance()));
        }
        timer.setInterval(timerInterval);
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) timer.stop();
    }

    private int getTextWidth() {
        if (textWidth < 0 && text != null) {
            // Width is measured on the component's plain string; with no text the cache stays -1
            // and 0 is returned.
            textWidth = QWidget.fontWidth(text.getString());
        }
        return Math.max(0, textWidth);
    }

    private int maxOffset() {
        int tw = getTextWidth();
        int ww = width();
        if (tw <= ww) return 0;
        // The extra 6 pixels, with the 4-pixel left inset used in paintEvent, leave the end of the
        // text 2 pixels inside the right edge at full scroll. For example, text 150 wide in a
        // widget 100 wide gives 56, so drawX is 4 - 56 = -52 and the text ends at 98.
        return tw - ww + 6;
    }

    private boolean needsScroll() {
        return text != null && getTextWidth() > width();
    }

    private void updateScrollState() {
        if (needsScroll()) {
            startTimer();
        } else {
            stopTimer();
            scrollOffset = 0;
            update();
        }
    }

    private void advance() {
        // Covers a timer still running after the text stopped overflowing, for example after
        // start() on short text.
        if (!needsScroll()) {
            scrollOffset = 0;
            update();
            return;
        }

        // A pause lasts one tick at pauseMillis. The next tick only reverses direction and restores
        // timerInterval, so the following moving tick comes at the usual pace.
        if (paused) {
            paused = false;
            direction = -direction;
            timer.setInterval(timerInterval);
            return;
        }

        int bound = maxOffset();
        // With speed 1 and the 30 ms interval, the 150-in-100 example sweeps its 56 pixels in 56
        // ticks, about 1.7 s, before pausing.
        scrollOffset += direction * speed;

        if (scrollOffset >= 0) {
            scrollOffset = 0;
            paused = true;
            timer.setInterval(pauseMillis);
        } else if (scrollOffset <= -bound) {
            scrollOffset = -bound;
            paused = true;
            timer.setInterval(pauseMillis);
        } else {
            timer.setInterval(timerInterval);
        }
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null || text == null) return;

        int w = width(), h = height();
        // Ensures the cached text width is computed
        getTextWidth();
        int th = painter.textHeight();
        int drawY = (h - th) / 2;

        QColor fg = qssForegroundColor();
        // A stylesheet foreground colour wins over setTextColor, which wins over the theme
        // default.
        if (fg == null) fg = textColor != null ? textColor : QTheme.TEXT.primary;
        painter.setColor(fg);

        // Clipping keeps the shifted text from spilling past the widget's bounds while it is
        // scrolled.
        painter.enableClip(0, 0, w, h);
        int drawX = 4 + scrollOffset;
        painter.drawText(text, drawX, drawY);
        painter.disableClip();
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        super.resizeEvent(event);
        // When the widget grows, maxOffset shrinks, so the offset is pulled back inside the new
        // range before deciding whether scrolling is still needed.
        if (scrollOffset < -maxOffset()) scrollOffset = -maxOffset();
        updateScrollState();
    }

    @Override
    public QSize sizeHint() {
        // Estimates 8 pixels per character instead of measuring the text; 10 pixels when there is
        // no text.
        int len = text != null ? text.getString().length() * 8 : 10;
        return new QSize(len, 20);
    }

    @Override
    public QSize minimumSizeHint() {
        return new QSize(4, 4);
    }
}
