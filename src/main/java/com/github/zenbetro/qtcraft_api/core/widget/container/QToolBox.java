/*
 * Stacks titled header bars 28 pixels tall and opens at most one page, whose widget sits under its
 * bar and takes the height left after all the bars. Layout, painting and click hit-testing each
 * walk the pages in order with the same running offset: one bar height per page, plus the open
 * page's height. Clicking a closed bar opens it through setCurrentIndex, which emits
 * CURRENT_CHANGED; clicking the open bar collapses the box. The open index is saved to and
 * restored from an NBT tag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * 工具箱容器：多个面板垂直排列，点击标题栏切换展开/折叠。
 */
public class QToolBox extends QWidget {
    public static final SignalKeyConsumer<Integer> CURRENT_CHANGED = SignalSlotUtil.createSignalConsumer("toolboxCurrentChanged");

    /**
     * The fields are package-private, and page() returns the live list entry itself.
     */
    public static class Page {
        String text;
        QWidget widget;
        Page(String text, QWidget widget) { this.text = text; this.widget = widget; }
    }

    private final List<Page> pages = new ArrayList<>();
    /**
     * -1 means no page is open, both before the first addItem and after the open page is clicked
     * shut.
     */
    private int currentIndex = -1;
    private static final int BAR_HEIGHT = 28;

    public QToolBox() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    public void addItem(QWidget widget, String text) {
        pages.add(new Page(text, widget));
        widget.setParent(this);
        // Only the first page starts visible; later pages stay hidden until they are selected.
        widget.setVisible(pages.size() == 1);
        // This also reopens page 0 when an item is added after the box was collapsed, because
        // currentIndex is then -1.
        if (currentIndex < 0) setCurrentIndex(0);
        layoutPages();
        update();
    }

    public int currentIndex() { return currentIndex; }

    public void setCurrentIndex(int index) {
        // Rejects -1, so collapsing cannot go through here, and repeating the current index emits
        // nothing.
        if (index < 0 || index >= pages.size() || index == currentIndex) return;
        if (currentIndex >= 0 && currentIndex < pages.size()) {
            pages.get(currentIndex).widget.setVisible(false);
        }
        currentIndex = index;
        markStateDirty();
        pages.get(currentIndex).widget.setVisible(true);
        // Emitted after the new page is shown, so listeners see the updated index and visibility.
        emit(CURRENT_CHANGED, index);
        layoutPages();
        update();
    }

    public Page page(int i) { return i >= 0 && i < pages.size() ? pages.get(i) : null; }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        int barY = 0;
        for (int i = 0; i < pages.size(); i++) {
            // Bar i covers [barY, barY + 28). For example, with three pages and page 0 open at
            // height 100, the bars start at 0, 128 and 156, so a click at y 130 hits bar 1.
            if (event.y() >= barY && event.y() < barY + BAR_HEIGHT) {
                if (i == currentIndex) {
                    // 点击当前页 → 收起
                    pages.get(i).widget.setVisible(false);
                    // Set directly because setCurrentIndex refuses -1; this path emits no
                    // CURRENT_CHANGED.
                    currentIndex = -1;
                    layoutPages();
                    update();
                } else {
                    setCurrentIndex(i);
                }
                // Clicks inside the open page or below the last bar fall through the loop and are
                // never accepted.
                event.accept();
                return;
            }
            if (i == currentIndex && pages.get(i).widget != null && pages.get(i).widget.isVisible()) {
                barY += pages.get(i).widget.height();
            }
            barY += BAR_HEIGHT;
        }
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;
        int barY = 0;
        for (int i = 0; i < pages.size(); i++) {
            var page = pages.get(i);
            boolean active = i == currentIndex;

            // 背景
            p.fillRect(0, barY, width(), BAR_HEIGHT, active ? QTheme.BG.highlight : QTheme.BG.dark);

            // 文字
            p.setColor(QTheme.TEXT.primary);
            // Centers the text vertically in the bar at (28 - text height) / 2.
            p.drawText(page.text, 8, barY + (BAR_HEIGHT - p.textHeight()) / 2);

            // 箭头
            p.setColor(QTheme.SPECIAL.arrow);
            p.drawText(active ? "▼" : "▶", width() - 16, barY + (BAR_HEIGHT - p.textHeight()) / 2);

            // 底部边框
            p.setColor(QTheme.BORDER.normal);
            p.fillRect(0, barY + BAR_HEIGHT - 1, width(), 1, QTheme.BORDER.normal);

            barY += BAR_HEIGHT;
            if (active && page.widget != null && page.widget.isVisible()) {
                barY += page.widget.height();
            }
        }
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        layoutPages();
    }

    private void layoutPages() {
        int barY = 0;
        for (int i = 0; i < pages.size(); i++) {
            var page = pages.get(i);
            if (i == currentIndex && page.widget != null) {
                // The open page gets the box height minus every bar, at least 1. For example,
                // height 200 with three pages leaves 116.
                int availH = height() - totalBarHeight();
                page.widget.setGeometry(0, barY + BAR_HEIGHT, width(), Math.max(1, availH));
                // Advances by the height the widget actually has after setGeometry, so the bars
                // below line up with it.
                barY += BAR_HEIGHT + page.widget.height();
            } else {
                barY += BAR_HEIGHT;
            }
        }
    }

    private int totalBarHeight() {
        return pages.size() * BAR_HEIGHT;
    }

    @Override public void saveState(CompoundTag tag, HolderLookup.Provider registries) { tag.putInt("currentIndex", currentIndex); }
    /**
     * Goes through setCurrentIndex, so a saved -1 or an index beyond the current pages is ignored
     * and the present selection stays.
     */
    @Override public void loadState(CompoundTag tag, HolderLookup.Provider registries) { if (tag.contains("currentIndex")) setCurrentIndex(tag.getInt("currentIndex")); }
    @Override public QSize sizeHint() {
        int maxH = 0;
        for (var p : pages) maxH = Math.max(maxH, p.widget != null ? p.widget.sizeHint().height() : 0);
        // Width is fixed at 200. Height is all the bars plus the tallest page hint when a page is
        // open; for example, 3 bars and a page 100 tall give 184.
        return new QSize(200, totalBarHeight() + (currentIndex >= 0 ? maxH : 0));
    }
}
