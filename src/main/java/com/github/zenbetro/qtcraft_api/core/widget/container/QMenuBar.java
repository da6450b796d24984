/*
 * Draws a row of menu titles and opens the matching QMenu under a title when it is pressed, or
 * when the pointer moves onto another title while one is open. Title positions are not stored.
 * titleX, menuAt and paintEvent each recompute them from title length at 7 pixels per character,
 * plus 10 pixels on each side, starting at x 4. While a menu is open the bar filters the root
 * widget, and any press there closes it through closeAll.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单栏 — 对齐 Qt 的 {@code QMenuBar}。
 *
 * <p>用户可通过 {@link #addMenu(String)} 添加顶层菜单项。
 *
 * <pre>
 * QMenuBar menuBar = new QMenuBar();
 * QMenu file = menuBar.addMenu("File");
 * QAction open = file.addAction("Open");
 * </pre>
 */
public class QMenuBar extends QWidget {

    private final List<QMenu> menus = new ArrayList<>();
    /**
     * Index of the menu currently shown, or -1. This title is painted as active.
     */
    private int openIndex = -1;
    private int hoveredIndex = -1;
    /**
     * The root the bar filters while a menu is open, otherwise null, so closeAll removes the
     * filter only once.
     */
    private QWidget rootForFilter;

    private static final int BAR_HEIGHT = 24;
    private static final int PADDING_H = 10;

    public QMenuBar() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    public QMenu addMenu(String title) {
        QMenu menu = new QMenu(title);
        menus.add(menu);
        // Menus stay hidden until popup parents them to the root and shows them.
        menu.setVisible(false);
        update();
        return menu;
    }

    public QMenu addMenu(QMenu menu) {
        menus.add(menu);
        menu.setVisible(false);
        update();
        return menu;
    }

    public List<QMenu> menus() { return menus; }

    /**
     * With nothing open, this only resets openIndex.
     */
    public void closeAll() {
        if (rootForFilter != null) {
            rootForFilter.removeEventFilter(this);
            rootForFilter = null;
        }
        if (openIndex >= 0 && openIndex < menus.size()) {
            menus.get(openIndex).dismiss();
        }
        openIndex = -1;
    }

    @Override
    public boolean eventFilter(QObject watched, QEvent event) {
        // Any press seen in the root closes the open menu. The event still returns false, so its
        // target receives it.
        if (event.type() == QEvent.Type.MouseButtonPress) {
            closeAll();
            update();
        }
        return false;
    }

    /**
     * The left edge of a title is 4 plus the widths of all earlier titles. With "File" and "Edit",
     * titleX(1) = 4 + 4 * 7 + 20 = 52.
     */
    private int titleX(int index) {
        int x = 4;
        for (int i = 0; i < index && i < menus.size(); i++) {
            QMenu m = menus.get(i);
            x += m.title() != null ? m.title().length() * 7 + PADDING_H * 2 : PADDING_H * 2;
        }
        return x;
    }

    private int titleWidth(int index) {
        if (index < 0 || index >= menus.size()) return 0;
        QMenu m = menus.get(index);
        return (m.title() != null ? m.title().length() * 7 : 0) + PADDING_H * 2;
    }

    /**
     * Each title covers the half-open span [cx, cx + tw), so x 52 falls on the second title in
     * that example. An x below 4 or past the last title gives -1.
     */
    private int menuAt(int x) {
        int cx = 4;
        for (int i = 0; i < menus.size(); i++) {
            QMenu m = menus.get(i);
            int tw = (m.title() != null ? m.title().length() * 7 : 0) + PADDING_H * 2;
            if (x >= cx && x < cx + tw) return i;
            cx += tw;
        }
        return -1;
    }

    /**
     * Returns the topmost ancestor, or the bar itself when it has no parent.
     */
    private QWidget findRoot() {
        QWidget r = this;
        while (r.widgetParent() != null) r = r.widgetParent();
        return r;
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        int idx = menuAt(event.x());
        if (idx >= 0 && idx < menus.size()) {
            // Pressing the open title again closes it, so titles toggle.
            if (idx == openIndex) {
                closeAll();
            } else {
                // The open menu closes before the next one opens, so at most one bar menu is shown
                // at a time.
                closeAll();
                QMenu m = menus.get(idx);
                QWidget root = findRoot();
                rootForFilter = root;
                if (root != null) root.installEventFilter(this);
                // The bar's global origin plus the title offset puts the menu's left edge under
                // the pressed title.
                QPoint gp = mapToGlobal(QPoint.ZERO);
                // The menu is placed under the title that was hit, BAR_HEIGHT below the bar's top.
                m.popup(gp.x() + titleX(idx), gp.y() + BAR_HEIGHT, root);
                openIndex = idx;
            }
            update();
        } else {
            closeAll();
            update();
        }
        event.accept();
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        int idx = menuAt(event.x());
        if (idx != hoveredIndex) {
            hoveredIndex = idx;
            update();
        }
        // Auto-open menu on hover when another is already open
        if (openIndex >= 0 && idx >= 0 && idx != openIndex) {
            closeAll();
            QMenu m = menus.get(idx);
            QWidget root = findRoot();
            rootForFilter = root;
            if (root != null) root.installEventFilter(this);
            QPoint gp = mapToGlobal(QPoint.ZERO);
            m.popup(gp.x() + titleX(idx), gp.y() + BAR_HEIGHT, root);
            openIndex = idx;
            update();
        }
        event.accept();
    }

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        // Leaving clears only the hover highlight; an open menu stays open.
        hoveredIndex = -1;
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;
        // Background
        p.fillRect(0, 0, width(), BAR_HEIGHT, QTheme.BG.dark);

        int x = 4;
        for (int i = 0; i < menus.size(); i++) {
            QMenu m = menus.get(i);
            int tw = (m.title() != null ? m.title().length() * 7 : 0) + PADDING_H * 2;
            // Active styling takes precedence over hover for the open title.
            boolean active = (i == openIndex);
            boolean hover = (i == hoveredIndex);
            // Background
            if (active) p.fillRect(x, 0, tw, BAR_HEIGHT, QTheme.BG.highlight);
            else if (hover) p.fillRect(x, 0, tw, BAR_HEIGHT, QTheme.BG.hover);
            // Text
            p.setColor(active ? QTheme.TEXT.accent : QTheme.TEXT.primary);
            if (m.title() != null) p.drawText(m.title(), x + PADDING_H, (BAR_HEIGHT - p.textHeight()) / 2);
            x += tw;
        }
    }

    @Override
    public QSize sizeHint() { return new QSize(200, BAR_HEIGHT); }

    @Override
    public int height() { return BAR_HEIGHT; }
}
