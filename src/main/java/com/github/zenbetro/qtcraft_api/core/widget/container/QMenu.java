/*
 * Shows a pop-up list of actions as a child of the topmost widget. Null entries in the action list
 * are separators, and any action whose text equals a sub-menu's title opens that sub-menu on
 * hover. popup finds the root, places and clamps the menu, and installs the menu as an event
 * filter on the root; dismiss undoes this. Sub-menus are linked through parentMenu and
 * openSubMenu, so hovering opens the chain downward and dismissal closes it upward. The row index
 * comes from the y coordinate in fixed 24-pixel rows, both in the root filter and in the widget's
 * own mouse handlers.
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
import com.github.zenbetro.qtcraft_api.core.widget.QAction;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单 — 对齐 Qt 的 {@code QMenu}。
 *
 * <pre>
 * QMenu menu = new QMenu();
 * QAction open = menu.addAction("Open");
 * menu.addSeparator();
 * QAction exit = menu.addAction("Exit");
 * menu.popup(x, y);
 * </pre>
 */
public class QMenu extends QWidget {

    /**
     * subMenuFor compares this against action text. Calling setTitle after addMenu therefore
     * breaks the link to the entry, which keeps the old text.
     */
    private String title;
    /**
     * Holds the items in display order. A null entry is a separator and still takes a full row.
     */
    private final List<QAction> actions = new ArrayList<>();
    /** Sub-menus, matched to their actions by title. */
    private final List<QMenu> subMenus = new ArrayList<>();
    /**
     * The row under the pointer, or -1. This row is painted highlighted.
     */
    private int hoveredIndex = -1;
    /**
     * Re-entry guard shared by dismiss, closeSubMenu and eventFilter.
     */
    private boolean dismissing;
    /**
     * The widget this menu is parented to and filters while shown. It is null once the menu is
     * dismissed.
     */
    private QWidget root;
    /**
     * The sub-menu currently shown from this menu. Each sub-menu's own openSubMenu continues the
     * chain.
     */
    private QMenu openSubMenu;
    /**
     * Set by addMenu and null for a top menu. Only a top menu dismisses on presses outside the
     * chain.
     */
    private QMenu parentMenu;

    private static final int ITEM_HEIGHT = 24;
    private static final int MIN_WIDTH = 120;
    private static final int PADDING = 4;

    public QMenu() { setFocusPolicy(FocusPolicy.ClickFocus); }

    public QMenu(String title) { this(); this.title = title; }

    public String title() { return title; }
    public void setTitle(String t) { this.title = t; }

    public void addAction(QAction action) {
        actions.add(action);
        invalidateGeometry();
    }

    public QAction addAction(String text) {
        QAction a = new QAction(text);
        addAction(a);
        return a;
    }

    /**
     * Separators are stored as nulls, so code that reads actions() must handle null entries.
     */
    public void addSeparator() {
        actions.add(null);
    }

    /**
     * The sub-menu is linked through a new action carrying the same title. subMenuFor later
     * compares that action's text.
     */
    public QMenu addMenu(String title) {
        QMenu sub = new QMenu(title);
        sub.parentMenu = this;
        subMenus.add(sub);
        addAction(new QAction(title));
        return sub;
    }

    public QMenu addMenu(QMenu menu) {
        menu.parentMenu = this;
        subMenus.add(menu);
        addAction(new QAction(menu.title()));
        return menu;
    }

    public List<QAction> actions() { return actions; }

    private boolean isSeparator(int i) { return i >= 0 && i < actions.size() && actions.get(i) == null; }
    /**
     * Returns the first sub-menu whose title equals the text of entry i. Out-of-range indexes and
     * separators give null, and when two sub-menus share a title the earlier one wins.
     */
    private QMenu subMenuFor(int i) {
        if (i < 0 || i >= actions.size() || actions.get(i) == null) return null;
        for (QMenu m : subMenus) {
            if (m.title != null && m.title.equals(actions.get(i).text())) return m;
        }
        return null;
    }

    private void invalidateGeometry() { update(); }

    // ── popup / lifecycle ──

    public void popup(int x, int y) {
        // Climbs from the current parent to the topmost widget. A menu with no parent gets a null
        // root, and popup returns without showing.
        QWidget r = widgetParent();
        while (r != null && r.widgetParent() != null) r = r.widgetParent();
        root = r;
        if (root == null) return;
        setParent(root);
        QPoint local = root.mapFromGlobal(new QPoint(x, y));
        int mw = menuWidth();
        int mh = menuHeight();
        // Keeps the menu inside the root. With root width 400, menu width 120 and x 350, px =
        // min(350, 280) = 280. A menu wider than the root gets 0.
        int px = Math.max(0, Math.min(local.x(), root.width() - mw));
        int py = Math.max(0, Math.min(local.y(), root.height() - mh));
        setGeometry(px, py, mw, mh);
        raise();
        setVisible(true);
        // Filtering the root lets the menu see presses and moves anywhere in the window, which
        // drives outside-press dismissal and hover tracking.
        root.installEventFilter(this);
        update();
    }

    /** Popup with explicit root for nested sub-menus. */
    public void popup(int x, int y, QWidget rootWidget) {
        // Skips the parent walk, so sub-menus share their parent's root.
        this.root = rootWidget;
        if (root == null) return;
        setParent(root);
        QPoint local = root.mapFromGlobal(new QPoint(x, y));
        int mw = menuWidth();
        int mh = menuHeight();
        int px = Math.max(0, Math.min(local.x(), root.width() - mw));
        int py = Math.max(0, Math.min(local.y(), root.height() - mh));
        setGeometry(px, py, mw, mh);
        raise();
        setVisible(true);
        root.installEventFilter(this);
        update();
    }

    /**
     * The dismissing flag stops the recursion: a child's dismiss calls back into this parent's
     * dismiss, which returns at once while it is already running. Dismissing any sub-menu
     * therefore closes the whole chain up to the top menu, unless the parent itself closes it
     * through closeSubMenu.
     */
    public void dismiss() {
        if (dismissing) return;
        dismissing = true;
        // Children close first, so the chain is torn down from the deepest menu upward.
        if (openSubMenu != null) { openSubMenu.dismiss(); openSubMenu = null; }
        setVisible(false);
        if (root != null) { root.removeEventFilter(this); root = null; }
        // Cleared before the parent call so this menu can be shown and dismissed again. The
        // parent's own flag is what stops the recursion.
        dismissing = false;
        if (parentMenu != null) {
            // Cleared first so the parent's dismiss does not call back into this already-closed
            // menu.
            parentMenu.openSubMenu = null;
            parentMenu.dismiss();
        }
    }

    /** Closes the open sub-menu alone; the dismissing flag keeps this menu open. */
    private void closeSubMenu() {
        // Callers ensure openSubMenu is non-null. Setting the flag makes the child's call back
        // into this dismiss return at once, so this menu stays open.
        dismissing = true;
        openSubMenu.dismiss();
        dismissing = false;
        openSubMenu = null;
    }

    // ── hover-based sub-menu open and outside-press dismiss (event filter on root) ──

    @Override
    public boolean eventFilter(QObject watched, QEvent event) {
        // Events are ignored while a dismissal is in progress.
        if (dismissing) return false;
        if (event instanceof QMouseEvent me) {
            // Map to root coords
            if (watched instanceof QWidget w) {
                // Mouse coordinates are relative to the watched widget. Going through global
                // coordinates into root coordinates makes them comparable with geometry(), which
                // is in the root's space because the menu is parented to it.
                QPoint global = w.mapToGlobal(new QPoint(me.x(), me.y()));
                QPoint local = root != null ? root.mapFromGlobal(global) : global;
                boolean inside = geometry().contains(local.x(), local.y());
                if (event.type() == QEvent.Type.MouseButtonPress && parentMenu == null) {
                    // The top menu dismisses the chain on a press outside itself and its open
                    // sub-menus.
                    for (QMenu m = openSubMenu; m != null && !inside; m = m.openSubMenu) {
                        inside = m.geometry().contains(local.x(), local.y());
                    }
                    if (!inside) dismiss();
                }
                if (event.type() == QEvent.Type.MouseMove && inside) {
                    // Subtracting y() makes the position menu-relative. With the menu at y 100, a
                    // pointer at 150 gives (150 - 100 - 4) / 24 = 1. Division truncates toward
                    // zero, so the top padding also maps to row 0.
                    int idx = (local.y() - y() - PADDING) / ITEM_HEIGHT;
                    if (idx >= 0 && idx < actions.size() && idx != hoveredIndex) {
                        hoveredIndex = idx;
                        update();
                        QMenu sub = subMenuFor(idx);
                        if (sub != null && sub != openSubMenu) {
                            if (openSubMenu != null) closeSubMenu();
                            // This is the top-right corner of the hovered row. For row 2 it lies
                            // PADDING + 2 * 24 = 52 pixels below the menu's top.
                            QPoint subGlobal = mapToGlobal(new QPoint(width(), PADDING + idx * ITEM_HEIGHT));
                            sub.popup(subGlobal.x(), subGlobal.y(), root);
                            openSubMenu = sub;
                        } else if (sub == null && openSubMenu != null) {
                            closeSubMenu();
                        }
                    }
                }
            }
        }
        // Returning false lets every event go on to its normal target.
        return false;
    }

    // ── geometry ──

    private int menuWidth() {
        // Each entry is estimated at 7 pixels per character plus 32, and the width is never below
        // 120. "Open Recent Files" gives 17 * 7 + 32 = 151.
        int maxW = MIN_WIDTH;
        for (QAction a : actions) {
            if (a != null) {
                int tw = (a.text() != null ? a.text().length() * 7 : 0);
                maxW = Math.max(maxW, tw + 32);
            }
        }
        return maxW;
    }

    private int menuHeight() {
        int count = 0;
        // Separators count as full rows, so three entries give 3 * 24 + 8 = 80.
        for (QAction a : actions) { count++; }
        return count * ITEM_HEIGHT + PADDING * 2;
    }

    // ── input ──

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        // Uses the same row rule as the root filter, but event.y() is already menu-relative. A y
        // of 30 gives (30 - 4) / 24 = 1.
        int idx = (event.y() - PADDING) / ITEM_HEIGHT;
        if (idx >= 0 && idx < actions.size() && idx != hoveredIndex) {
            hoveredIndex = idx;
            update();
            QMenu sub = subMenuFor(idx);
            if (sub != null && sub != openSubMenu) {
                if (openSubMenu != null) closeSubMenu();
                QPoint subGlobal = mapToGlobal(new QPoint(width(), PADDING + idx * ITEM_HEIGHT));
                sub.popup(subGlobal.x(), subGlobal.y(), root);
                openSubMenu = sub;
            } else if (sub == null && openSubMenu != null) {
                closeSubMenu();
            }
        }
        event.accept();
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        int idx = (event.y() - PADDING) / ITEM_HEIGHT;
        if (idx >= 0 && idx < actions.size()) {
            // A press on a separator returns without accepting the event.
            if (isSeparator(idx)) return;
            QAction action = actions.get(idx);
            if (action != null && action.isEnabled()) {
                // dismiss climbs through parentMenu, so choosing an item in a sub-menu closes
                // every menu in the chain. Rows that lead to sub-menus are triggered like any
                // other action.
                action.trigger();
                dismiss();
                return;
            }
        }
        event.accept();
    }

    // ── paint ──

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;
        int w = width(), h = height();
        p.fillRect(0, 0, w, h, QTheme.BG.dark);
        // Border
        p.setColor(QTheme.BORDER.normal);
        p.drawRect(0, 0, w - 1, h - 1);

        int y = PADDING;
        for (int i = 0; i < actions.size(); i++) {
            QAction a = actions.get(i);
            if (a == null) {
                // Separator
                p.setColor(QTheme.BORDER.separator);
                // The separator is a 1-pixel line at row offset ITEM_HEIGHT / 2 - 1 = 11, inset by
                // PADDING on both sides.
                p.fillRect(PADDING, y + ITEM_HEIGHT / 2 - 1, w - PADDING * 2, 1, QTheme.BORDER.separator);
                y += ITEM_HEIGHT;
                continue;
            }
            boolean hover = (i == hoveredIndex);
            boolean hasSub = subMenuFor(i) != null;
            // Background
            if (hover) p.fillRect(1, y, w - 2, ITEM_HEIGHT, QTheme.BG.highlight);
            // Check mark
            if (a.isCheckable() && a.isChecked()) {
                p.setColor(QTheme.BG.selected);
                // Centers the glyph vertically in the row. With a text height of 9, the y passed
                // is row top plus (24 - 9) / 2 = 7.
                p.drawText("✔", 6, y + (ITEM_HEIGHT - p.textHeight()) / 2);
            }
            // Text
            p.setColor(a.isEnabled() ? QTheme.TEXT.primary : QTheme.TEXT.disabled);
            // Checkable items shift their text to x 20, leaving room for the check mark at x 6,
            // whether or not they are checked.
            int tx = a.isCheckable() ? 20 : 8;
            p.drawText(a.text(), tx, y + (ITEM_HEIGHT - p.textHeight()) / 2);
            // Sub-menu arrow
            if (hasSub) {
                p.setColor(QTheme.TEXT.primary);
                p.drawText("▶", w - 14, y + (ITEM_HEIGHT - p.textHeight()) / 2);
            }
            y += ITEM_HEIGHT;
        }
    }

    @Override
    public QSize sizeHint() {
        // Uses the same estimates that popup uses for the menu's geometry.
        return new QSize(menuWidth(), menuHeight());
    }
}
