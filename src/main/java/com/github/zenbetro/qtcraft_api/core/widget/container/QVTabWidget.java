/*
 * Pairs a QVNavigationBar on the left with page widgets that all share the area to its right, with
 * only the current one visible. Selection runs both ways: a click in the bar emits TAB_SELECTED,
 * which calls setCurrentIndex here, and setCurrentIndex pushes the index back to the bar. Because
 * currentIndex is set before that push, the bar's echo comes back as a same-index call and stops.
 * The current index is saved to and restored from an NBT tag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * 左侧纵向导航栏 + 内容区域的标签容器。
 * <p>
 * 用法：
 * <pre>
 * QVTabWidget tabs = new QVTabWidget();
 * tabs.addTab(new QWidget(), "开始");
 * tabs.addTab(new QWidget(), "转换");
 * tabs.addTab(new QWidget(), "滤镜");
 * </pre>
 */
public class QVTabWidget extends QWidget {
    public static final SignalKeyConsumer<Integer> CURRENT_CHANGED = SignalSlotUtil.createSignalConsumer("vtabCurrentChanged");

    public static class VTab {
        String text;
        QWidget widget;
        VTab(String text, QWidget widget) { this.text = text; this.widget = widget; }
    }

    private final List<VTab> tabs = new ArrayList<>();
    private int currentIndex = -1;
    private final QVNavigationBar navBar;

    public QVTabWidget() {
        this.navBar = new QVNavigationBar();
        this.navBar.setParent(this);
        this.navBar.connect(QVNavigationBar.TAB_SELECTED, this, SignalSlotUtil.createSlotConsumer("onNavSelect", (self, index) -> setCurrentIndex(index)));
    }

    public void addTab(QWidget widget, String text) {
        // The entry is added before navBar.addTab, whose first-tab selection emits TAB_SELECTED,
        // so a resulting setCurrentIndex(0) finds index 0 in range.
        tabs.add(new VTab(text, widget));
        widget.setParent(this);
        // Pages start hidden; only setCurrentIndex shows one.
        widget.setVisible(false);
        navBar.addTab(text);
        // Selects page 0 if the bar's signal has not already done so.
        if (currentIndex < 0) setCurrentIndex(0);
        updatePageGeometries();
    }

    public int currentIndex() { return currentIndex; }

    public void setCurrentIndex(int index) {
        if (index < 0 || index >= tabs.size() || currentIndex == index) return;
        // Assigned before navBar.setCurrentIndex, so the TAB_SELECTED the bar emits back hits the
        // same-index guard above.
        currentIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).widget.setVisible(i == currentIndex);
        }
        emit(CURRENT_CHANGED, index);
        navBar.setCurrentIndex(currentIndex);
        markStateDirty();
        updatePageGeometries();
    }

    private void updatePageGeometries() {
        int navW = navBar.width();
        int pageX = navW;
        // Pages start at the bar's right edge and take the rest of the width, at least 1. For
        // example, a widget 300 wide with the 80-pixel bar gives x 80 and width 220.
        int pageW = Math.max(1, width() - navW);
        for (VTab tab : tabs) {
            // Every page gets the same geometry, hidden or not, so switching pages needs no
            // relayout.
            tab.widget.setGeometry(pageX, 0, pageW, Math.max(1, height()));
        }
    }

    @Override public void saveState(CompoundTag tag, HolderLookup.Provider registries) { tag.putInt("currentIndex", currentIndex); }
    /**
     * Goes through setCurrentIndex, so a saved -1 or an out-of-range index is ignored.
     */
    @Override public void loadState(CompoundTag tag, HolderLookup.Provider registries) { if (tag.contains("currentIndex")) setCurrentIndex(tag.getInt("currentIndex")); }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        // The bar keeps its own width and stretches to the full height.
        navBar.setGeometry(0, 0, navBar.width(), height());
        updatePageGeometries();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        var painter = event.painter();
        if (painter == null) return;
        // Paints a 1-pixel column at the bar's right edge.
        painter.fillRect(navBar.width(), 0, 1, height(), QTheme.BG.window);
    }
}
