/*
 * Pairs page widgets with labels, shows only the page at the current index, and draws a
 * horizontally scrollable strip of tabs above the pages. Tab widths are measured from the label
 * text during painting and cached, then reused by click hit testing and wheel scrolling, so both
 * follow the layout of the last paint. All pages get the same geometry under the strip, recomputed
 * on resize, on add and on switch. Only the current index goes into the saved tag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * 标签页容器。在顶部标签栏切换不同页面。
 *
 * <pre>
 *   QTabWidget tabs = new QTabWidget();
 *   tabs.addTab(page1, "Tab 1");
 *   tabs.addTab(page2, "Tab 2");
 *   tabs.connect(QTabWidget.CURRENT_CHANGED, this, new SlotKeyConsumer&lt;Integer&gt;("onTab", (d, idx) -&gt; {...}));
 * </pre>
 */
public class QTabWidget extends QWidget {

    // ======================== 信号 ========================
    public static final SignalKeyConsumer<Integer> CURRENT_CHANGED =
            SignalSlotUtil.createSignalConsumer("currentChanged");

    // ======================== 标签页 ========================

    public static class Tab {
        String text;
        QWidget widget;
        Tab(String text, QWidget widget) { this.text = text; this.widget = widget; }
    }

    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Kept parallel to tabs: addTab appends to both lists, and each paint overwrites entry i with
     * the measured width.
     */
    private final List<Integer> tabWidths = new ArrayList<>(); // 缓存每个 tab 的像素宽度
    /**
     * -1 until the first tab is added.
     */
    private int currentIndex = -1;
    private int tabBarHeight = 22;
    /**
     * Pixels the strip is shifted left, kept between 0 and the overflow that wheelEvent computes.
     */
    private int tabScrollOffset;

    public QTabWidget() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    // ======================== 标签页管理 ========================

    /** 添加一个标签页。 */
    public void addTab(QWidget widget, String text) {
        tabs.add(new Tab(text, widget));
        tabWidths.add(0); // 占位，paintEvent 中会替换为实际宽度
        widget.setParent(this);
        // Each new page starts hidden; the first tab is then shown by selecting index 0, and later
        // pages stay hidden until chosen.
        widget.setVisible(false);
        if (currentIndex < 0) setCurrentIndex(0);
        updatePageGeometries();
        update();
    }

    public int currentIndex() { return currentIndex; }

    /** 切换到指定标签页。 */
    public void setCurrentIndex(int index) {
        // Out-of-range and unchanged indexes return early, so CURRENT_CHANGED fires only on a real
        // change.
        if (index < 0 || index >= tabs.size()) return;
        if (currentIndex == index) return;
        currentIndex = index;
        markStateDirty();
        // 更新可见性
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).widget.setVisible(i == currentIndex);
        }
        emit(CURRENT_CHANGED, index);
        updatePageGeometries();
        update();
    }

    // ======================== 布局 ========================

    @Override
    protected void resizeEvent(QResizeEvent event) {
        updatePageGeometries();
    }

    private void updatePageGeometries() {
        // Pages sit inside the 1 px frame below the strip; a 300x200 widget with a 22 px bar gives
        // x 1, y 23, width 298 and height 176.
        int pageY = tabBarHeight + 1;
        int pageH = height() - pageY - 1;
        for (Tab t : tabs) {
            t.widget.setGeometry(1, pageY, width() - 2, pageH);
        }
    }

    // ======================== 绘制 ========================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;

        // 标签栏背景
        p.fillRect(0, 0, width(), tabBarHeight, QTheme.BG.dark);

        // 标签按钮
        p.enableClip(0, 0, width(), tabBarHeight);
        // Tabs start 2 px in, shifted left by the scroll offset, with a 1 px gap after each tab.
        int tabX = 2 - tabScrollOffset;
        for (int i = 0; i < tabs.size(); i++) {
            Tab t = tabs.get(i);
            boolean active = (i == currentIndex);

            // Label width plus 8 px padding on each side, stored so that clicks and scrolling use
            // the same width.
            int tw = p.textWidth(t.text) + 16;
            tabWidths.set(i, tw);

            int th = tabBarHeight - 2;
            QColor bg = active ? QTheme.BG.highlight : QTheme.BG.fore;
            p.fillRect(tabX, 2, tw, th, bg);
            p.setColor(QTheme.BORDER.normal);
            p.drawRect(tabX, 2, tw, th);
            p.setColor(active ? QTheme.TEXT.primary : QTheme.TEXT.secondary);
            // Centres the text vertically in the tab body, which starts at y 2.
            p.drawText(t.text, tabX + 8, (th - p.textHeight()) / 2 + 2);

            tabX += tw + 1;
        }
        p.disableClip();

        // 内容区域边框
        p.setColor(QTheme.BORDER.normal);
        p.drawRect(0, tabBarHeight, width() - 1, height() - tabBarHeight - 1);
    }

    // ======================== 交互 ========================

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Only clicks inside the strip are handled, and the rest are not accepted.
        if (event.y() >= tabBarHeight) return;
        int tabX = 2 - tabScrollOffset;
        for (int i = 0; i < tabs.size(); i++) {
            // Walks the same x positions as paintEvent using the cached widths; the 40 px fallback
            // covers an index that has no cached entry.
            int tw = i < tabWidths.size() ? tabWidths.get(i) : 40;
            if (event.x() >= tabX && event.x() < tabX + tw) {
                setCurrentIndex(i);
                // Plays the shared button click sound when one is set.
                if (QPushButton.soundPlayer != null) QPushButton.soundPlayer.run();
                event.accept();
                return;
            }
            tabX += tw + 1;
        }
    }

    @Override
    protected void wheelEvent(QWheelEvent event) {
        if (event.y() >= tabBarHeight) return;
        // 计算总宽度
        int totalW = 2;
        for (int i = 0; i < tabs.size(); i++) {
            int tw = i < tabWidths.size() ? tabWidths.get(i) : 40;
            totalW += tw + 1;
        }
        // Overflow beyond the widget, with room for the 2 px margin on each side. For example,
        // three 50 px tabs give a total of 155, so a 120 px widget can scroll 39 px.
        int maxScroll = Math.max(0, totalW - width() + 4);
        // When all tabs fit, the wheel is not consumed; an offset left from a narrower width is
        // dropped, so the first tab shows again.
        if (maxScroll <= 0) {
            tabScrollOffset = 0;
            update();
            return;
        }
        // A positive delta scrolls back toward the first tab, 20 px per unit.
        tabScrollOffset -= event.delta() * 20;
        tabScrollOffset = Math.max(0, Math.min(maxScroll, tabScrollOffset));
        update();
        event.accept();
    }

    // ======================== 状态持久化 ========================

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("currentIndex", currentIndex);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // setCurrentIndex ignores a saved index that is out of range for the current tabs, and the
        // existing selection then stays.
        if (tag.contains("currentIndex")) {
            setCurrentIndex(tag.getInt("currentIndex"));
        }
    }

    // ======================== sizeHint ========================

    @Override
    public QSize sizeHint() {
        // Fixed preferred size that does not depend on the tabs.
        return new QSize(300, 200);
    }

}
