/*
 * Keeps a fixed 80-pixel column of 24-pixel tab buttons, stacked with no spacing in a vertical
 * layout inside a frameless scroll area whose scroll bars are hidden. Each button's click selects
 * its own index through setCurrentIndex, which emits TAB_SELECTED and repaints. Each button draws
 * its selected or hovered look by comparing its position in tabButtons with currentIndex. The
 * first tab added is selected automatically, and QVTabWidget listens for TAB_SELECTED to switch
 * its pages.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.layouts.QVBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * 左侧纵向导航栏：放在滚动区域中垂直排列的标签按钮列表。
 * 标签选中时高亮显示，切换时发出 TAB_SELECTED 信号。
 */
public class QVNavigationBar extends QWidget {
    public static final SignalKeyConsumer<Integer> TAB_SELECTED = SignalSlotUtil.createSignalConsumer("navTabSelected");

    public static final int DEFAULT_WIDTH = 80;

    private final List<QPushButton> tabButtons = new ArrayList<>();
    private int currentIndex = -1;
    /**
     * This child holds all the buttons, and resizeEvent keeps it covering the whole bar.
     */
    private final QScrollArea scrollArea = new QScrollArea();
    private final QVBoxLayout contentLayout;

    private static final QColor BG_COLOR = new QColor(0xFF1E1E1E);
    private static final QColor SELECTED_BG = new QColor(0xFF3355AA);
    private static final QColor HOVER_BG = new QColor(0xFF2A2A2A);
    private static final QColor TEXT_COLOR = QColor.WHITE;
    private static final QColor BORDER_COLOR = new QColor(0xFF333333);
    private static final int BUTTON_HEIGHT = 24;

    public QVNavigationBar() {
        setFixedWidth(DEFAULT_WIDTH);

        // 创建滚动区域
        scrollArea.setParent(this);
        scrollArea.verticalScrollBar().setVisible(false);
        scrollArea.horizontalScrollBar().setVisible(false);
        scrollArea.setShape(QFrame.Shape.NoFrame);

        QWidget contentWidget = new QWidget();
        contentLayout = new QVBoxLayout(contentWidget);
        contentLayout.setSpacing(0);
        scrollArea.setWidget(contentWidget);
        scrollArea.setWidgetResizable(true);
    }

    // ========== 公开 API ==========

    public int currentIndex() { return currentIndex; }

    public void addTab(String text) {
        var btn = new QPushButton(Component.literal(text)) {
            @Override protected void paintEvent(QPaintEvent event) {
                var p = event.painter();
                if (p == null) return;
                // The position is looked up at paint time, so the highlight follows currentIndex
                // without any button storing its own selection.
                boolean sel = tabButtons.indexOf(this) == currentIndex;
                QColor bg = sel ? QTheme.BG.sliderFill :
                        isHovered() ? QTheme.BG.hover : QTheme.BG.window;
                p.fillRect(0, 0, width(), height(), bg);
                // 选中边框
                if (sel) p.fillRect(0, 0, 3, height(), QTheme.BG.selected);
                // 文字
                p.setColor(sel || isHovered() ? QTheme.TEXT.primary : QTheme.TEXT.secondary);
                // Text starts 12 pixels in, clear of the selection strip, and is centered
                // vertically.
                p.drawText(text(), 12, (height() - p.textHeight()) / 2);
                // 底部分隔线
                p.fillRect(4, height() - 1, width() - 8, 1, QTheme.BORDER.separator);
            }
        };
        btn.setFixedHeight(BUTTON_HEIGHT);
        btn.setFocusPolicy(FocusPolicy.NoFocus);
        // The index is captured before the add, so it equals this button's position in tabButtons.
        // No method here removes tabs, so the click lambda always selects the right one.
        int idx = tabButtons.size();
        btn.setOnClick(() -> setCurrentIndex(idx));
        tabButtons.add(btn);
        contentLayout.addWidget(btn);

        // Selecting the first tab here emits TAB_SELECTED with 0.
        if (currentIndex < 0) setCurrentIndex(0);
    }

    public void setCurrentIndex(int index) {
        // An out-of-range or unchanged index returns without emitting. This also stops a listener
        // that calls back with the index just set.
        if (index < 0 || index >= tabButtons.size() || currentIndex == index) return;
        currentIndex = index;
        emit(TAB_SELECTED, index);
        update();
        markStateDirty();
    }

    // ========== Widget 方法 ==========

    @Override
    protected void resizeEvent(QResizeEvent event) {
        scrollArea.setGeometry(0, 0, width(), height());
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        var painter = event.painter();
        if (painter == null) return;
        // Fills the background, then draws a 1-pixel line on the rightmost column that separates
        // the bar from the content beside it.
        painter.fillRect(0, 0, width(), height(), QTheme.BG.window);
        // 右侧分隔线
        painter.fillRect(width() - 1, 0, 1, height(), QTheme.BORDER.normal);
    }
}
