/*
 * Shows one line of text; when the text is wider than the widget, a timer scrolls it left in a
 * loop, with a second copy drawn after a gap so the wrap looks continuous. setText and resizeEvent
 * both call updateScrollState, which starts or stops scrolling by comparing the cached text width
 * with the widget width. Each timer tick calls advance to move scrollOffset, and paintEvent draws
 * from that offset. Hovering pauses the timer and leaving resumes it.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.animation.QTimer;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.network.chat.Component;

/**
 * 单行文本跑马灯组件，文本超出宽度时自动循环滚动显示。
 *
 * <pre>{@code
 * QMarqueeLabel marquee = new QMarqueeLabel(QS.of("这是一段很长的滚动文本..."));
 * marquee.setSpeed(3);
 * marquee.setInterval(30);
 * marquee.setGap(40);
 * marquee.setTextColor(QColor.WHITE);
 * marquee.start();
 * }</pre>
 */
public class QMarqueeLabel extends QWidget {

    /**
     * Emitted from setText with the new plain string, before the scroll state is re-evaluated.
     */
    public static final SignalKeyConsumer<String> TEXT_CHANGED =
            SignalSlotUtil.createSignalConsumer("marqueeTextChanged");

    private Component text;
    private QColor textColor = QColor.WHITE;
    private int speed = 2;
    private int interval = 30;
    /**
     * Pixels scrolled so far; advance keeps it below textWidth + gap.
     */
    private int scrollOffset;
    private int gap = 30;
    private boolean running;
    private QTimer timer;
    /**
     * Cached pixel width; -1 marks it stale so that getTextWidth measures again.
     */
    private int textWidth;

    public QMarqueeLabel() {}
    public QMarqueeLabel(Component text) { setText(text); }

    // ---- Text ----

    public Component text() { return text; }
    public String textString() { return text != null ? text.getString() : ""; }

    public void setText(Component text) {
        if (this.text != text) {
            this.text = text;
            textWidth = -1;
            emit(TEXT_CHANGED, textString());
            updateScrollState();
            update();
        }
    }

    // ---- Color ----

    public QColor textColor() { return textColor; }
    public void setTextColor(QColor color) { this.textColor = color; update(); }

    // ---- Speed ----

    public int speed() { return speed; }
    /** px/tick 滚动步长，默认 2 */
    public void setSpeed(int pxPerTick) { this.speed = Math.max(1, pxPerTick); }

    public int interval() { return interval; }
    /** 定时器间隔(ms)，默认 30 */
    public void setInterval(int ms) {
        this.interval = Math.max(10, ms);
        // A running timer is restarted so the new interval applies at once; a stopped timer picks
        // it up in startTimer.
        if (timer != null && timer.isRunning()) restartTimer();
    }

    public int gap() { return gap; }
    /** 循环间距(px)，默认 30 */
    public void setGap(int px) { this.gap = Math.max(0, px); }

    public boolean isRunning() { return running; }

    // ---- Start / Stop ----

    public void start() {
        // Ignored while running, so repeated calls do not reset the offset mid-scroll.
        if (running) return;
        running = true;
        textWidth = -1;
        scrollOffset = 0;
        startTimer();
    }

    public void stop() {
        running = false;
        stopTimer();
    }

    private void startTimer() {
        // The timer is created and connected only once, so repeated start/stop cycles add no extra
        // tick handlers.
        if (timer == null) {
            timer = new QTimer();
            timer.setInterval(interval);
            timer.connect(QTimer.TIMEOUT, this, new SlotKeyRunner("onMarqueeTick", self -> advance()));
        }
        // Reapplied on every start, so an interval changed while stopped is used.
        timer.setInterval(interval);
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) timer.stop();
    }

    private void restartTimer() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
            timer.setInterval(interval);
            timer.start();
        }
    }

    // ---- Internal ----

    private int getTextWidth() {
        if (textWidth < 0 && text != null) {
            textWidth = QWidget.fontWidth(text.getString());
        }
        // Returns 0 when the text is null and the cache is stale.
        return Math.max(0, textWidth);
    }

    private boolean needsScroll() {
        return text != null && getTextWidth() > width();
    }

    private void updateScrollState() {
        // start resets the offset to 0 when scrolling begins; when scrolling ends, the offset is
        // reset here.
        if (needsScroll() && !running) start();
        else if (!needsScroll() && running) {
            stop();
            scrollOffset = 0;
            update();
        }
    }

    private void advance() {
        // Handles ticks that arrive after the text or size no longer needs scrolling.
        if (!needsScroll()) { scrollOffset = 0; update(); return; }
        int total = getTextWidth() + gap;
        // Wraps the offset: text 100 wide, gap 30 and speed 2 give a period of 130, so offset 128
        // steps to 0.
        scrollOffset = (scrollOffset + speed) % total;
        update();
    }

    // ================================================================
    // 重写方法
    // ================================================================

    @Override
    protected void hoverEnterEvent(QEvent event) {
        super.hoverEnterEvent(event);
        // Pauses only while running, and leaving resumes only a paused timer, so hover never
        // restarts a stopped marquee.
        if (running && timer != null) timer.pause();
    }

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        super.hoverLeaveEvent(event);
        if (running && timer != null && timer.isPaused()) timer.resume();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null || text == null) return;

        int w = width(), h = height();
        int tw = getTextWidth();
        int th = painter.textHeight();
        int drawY = (h - th) / 2;

        QColor fg = qssForegroundColor() != null ? qssForegroundColor() : textColor;
        painter.setColor(fg);
        painter.enableClip(0, 0, w, h);

        if (!needsScroll()) {
            painter.drawText(text, 4, drawY);
        } else {
            // The 4-pixel padding moves with the scroll. In the example above, at offset 128 the
            // second copy sits at 4 - 128 + 130 = 6. One tick later the first copy is back at 4, a
            // 2-pixel step like any other, so the seam does not jump.
            int drawX = 4 - scrollOffset;
            painter.drawText(text, drawX, drawY);
            // The second copy is drawn only once the first copy's right edge is inside the widget.
            if (drawX + tw < w) painter.drawText(text, drawX + tw + gap, drawY);
        }

        painter.disableClip();
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        super.resizeEvent(event);
        updateScrollState();
    }

    @Override
    public QSize sizeHint() {
        int len = text != null ? text.getString().length() * 8 : 10;
        return new QSize(len, 20);
    }

    @Override
    public QSize minimumSizeHint() { return new QSize(4, 4); }
}
