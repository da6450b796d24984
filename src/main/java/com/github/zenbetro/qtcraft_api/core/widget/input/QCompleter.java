/*
 * Offers prefix completions for a text input from a plain string list, an item model's first
 * column or a sort-filter proxy, and shows the matches as a floating list of buttons under the
 * input. The last source set wins: the list setters drop both models, setModel empties the list
 * and drops the proxy, and setProxyModel also adopts the proxy's source model. filterCompletions
 * stores the prefix that showPopup later filters with, so the prefix must be set through it before
 * the popup is shown. While the popup is open, the owner forwards keys to handleKeyEvent, which
 * moves a selectedIndex that every button painter reads. A pick by click, Enter or Tab emits
 * ACTIVATED and closes the popup.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QModelIndex;
import com.github.zenbetro.qtcraft_api.core.modelview.QSortFilterProxyModel;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotContext;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFloatingWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class QCompleter implements ISignal {
    /**
     * Carries the text of the entry picked from the popup.
     */
    public static final SignalKeyConsumer<String> ACTIVATED = SignalSlotUtil.createSignalConsumer("completerActivated");

    private final SignalSlotContext connectContext = SignalSlotUtil.create();

    @Override
    public SignalSlotContext getConnectContext() { return connectContext; }

    /**
     * Both setters copy the caller's items into a new list, so clearing it in setModel leaves the
     * caller's list untouched.
     */
    private List<String> completions = new ArrayList<>();

    private QAbstractItemModel model;
    private QSortFilterProxyModel proxyModel;
    /**
     * Null is stored as empty, which makes showPopup find no matches.
     */
    private String prefix = "";
    /**
     * Caps the popup height in rows; every match still gets a button.
     */
    private int maxVisibleItems = 5;
    private boolean caseSensitive = true;

    private QFloatingWidget popup;
    /**
     * Changing it and repainting moves the highlight, since each button compares its own index
     * with it at paint time.
     */
    private int selectedIndex;
    private QWidget targetWidget; // the line edit the popup was last shown for

    public void setCompletions(List<String> completions) {
        this.completions = new ArrayList<>(completions);
        this.model = null;
        this.proxyModel = null;
    }

    public void setCompletions(String... items) {
        this.completions = new ArrayList<>();
        for (String s : items) this.completions.add(s);
        this.model = null;
        this.proxyModel = null;
    }

    /**
     * The string list is emptied and any proxy dropped, so filtering reads the model's own rows.
     */
    public void setModel(QAbstractItemModel model) {
        this.model = model;
        this.completions.clear();
        this.proxyModel = null;
    }

    /**
     * Takes precedence over the plain model in filterCompletions; null removes the proxy but keeps
     * the current model.
     */
    public void setProxyModel(QSortFilterProxyModel proxy) {
        this.proxyModel = proxy;
        if (proxy != null) {
            this.model = proxy.sourceModel();
        }
    }

    public void setCaseSensitive(boolean cs) { this.caseSensitive = cs; }

    /**
     * Clamped to at least 1, so 0 or -3 become 1.
     */
    public void setMaxVisibleItems(int n) { this.maxVisibleItems = Math.max(1, n); }

    /**
     * Checks the sources in the order proxy, model, string list and leaves out entries equal to
     * the prefix: typing "app" over "app" and "apple" yields only "apple". An empty or null prefix
     * returns an empty list without reading any source.
     */
    public List<String> filterCompletions(String prefix) {
        this.prefix = prefix != null ? prefix : "";
        if (this.prefix.isEmpty()) return List.of();

        // The proxy filters with the prefix as a fixed string and the current case setting, and
        // only its remaining rows are read; the equality check here is always case-sensitive.
        if (proxyModel != null && model != null) {
            proxyModel.setFilterFixedString(this.prefix);
            proxyModel.setFilterCaseSensitivity(caseSensitive);
            var results = new ArrayList<String>();
            int count = proxyModel.rowCount();
            for (int i = 0; i < count; i++) {
                QModelIndex idx = proxyModel.index(i, 0);
                var val = proxyModel.data(idx, 0);
                // A row with no data becomes an empty string and is still listed.
                String s = val != null ? val.toString() : "";
                if (!s.equals(this.prefix)) results.add(s);
            }
            return results;
        }

        if (model != null) {
            var results = new ArrayList<String>();
            int count = model.rowCount();
            for (int i = 0; i < count; i++) {
                QModelIndex idx = model.index(i, 0);
                var val = model.data(idx, 0);
                String s = val != null ? val.toString() : "";
                // Without a proxy, matching is a prefix test that lowercases both sides when
                // case-insensitive, so "Ap" matches "apple" only then.
                boolean match = caseSensitive ? s.startsWith(this.prefix) : s.toLowerCase().startsWith(this.prefix.toLowerCase());
                if (match && !s.equals(this.prefix)) results.add(s);
            }
            return results;
        }

        if (caseSensitive) {
            return completions.stream()
                    .filter(s -> s.startsWith(this.prefix) && !s.equals(this.prefix))
                    .collect(Collectors.toList());
        } else {
            // Entries equal to the prefix ignoring case are dropped too, so "APP" also excludes
            // "app".
            String lower = this.prefix.toLowerCase();
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(lower) && !s.equalsIgnoreCase(this.prefix))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Returns false and closes any open popup when nothing matches; otherwise rebuilds the popup
     * from scratch, one button per match, and returns true.
     */
    public boolean showPopup(QWidget lineEdit) {
        this.targetWidget = lineEdit;
        List<String> matches = filterCompletions(prefix);
        if (matches.isEmpty()) { hidePopup(); return false; }

        // Only one popup exists at a time. A new popup starts on its first row.
        if (popup != null) { popup.dismiss(); popup = null; }
        selectedIndex = 0;

        // Climbs to the top-level widget, which hosts the popup and whose coordinates place it.
        QWidget root = lineEdit;
        while (root.widgetParent() != null) root = root.widgetParent();

        int itemH = 22;
        // 8 matches with the default cap of 5 give 5 * 22 + 4 = 114 pixels.
        int popupH = Math.min(matches.size(), maxVisibleItems) * itemH + 4;

        popup = new QFloatingWidget(root, lineEdit.width(), popupH);
        popup.contentPanel().setStyleSheet("background-color: #2A2A2A; border: 1px solid #555;");

        popup.contentLayout().setSpacing(0);
        for (int i = 0; i < matches.size(); i++) {
            // Each painter and click handler keeps its own row through this copy.
            int idx = i;
            String item = matches.get(i);
            var btn = new QPushButton(Component.literal(item)) {
                @Override
                protected void paintEvent(QPaintEvent e) {
                    QPainter p = e.painter();
                    if (p == null) return;
                    // The keyboard selection wins over hover.
                    boolean sel = (idx == QCompleter.this.selectedIndex);
                    boolean hov = isHovered();
                    p.fillRect(0, 0, width(), height(),
                            sel ? new QColor(0xFF3355AA)
                                    : hov ? new QColor(0xFF444444)
                                    : new QColor(0xFF2A2A2A));
                    p.setColor(QColor.WHITE);
                    p.drawText(text(), 6, (height() - p.textHeight()) / 2);
                }
            };
            btn.setFixedHeight(itemH);
            // Buttons never take keyboard focus; key selection runs through selectedIndex.
            btn.setFocusPolicy(QWidget.FocusPolicy.NoFocus);
            btn.setOnClick(() -> { complete(item); hidePopup(); });
            popup.contentLayout().addWidget(btn);
        }

        // Converts the input's top-left corner into root coordinates through global space.
        QPoint pos = root.mapFromGlobal(lineEdit.mapToGlobal(QPoint.ZERO));
        // The floating widget spans the whole root; only its content panel is sized to the list.
        popup.setGeometry(0, 0, root.width(), root.height());
        // The panel is pulled back inside the root: with a root 200 high, an input 20 high at y
        // 150 and popupH 114, y becomes min(170, 86) = 86, so the list covers the input.
        popup.contentPanel().setGeometry(
                Math.min(pos.x(), root.width() - lineEdit.width()),
                Math.min(pos.y() + lineEdit.height(), root.height() - popupH),
                lineEdit.width(), popupH
        );
        return true;
    }

    public void hidePopup() {
        if (popup != null) { popup.dismiss(); popup = null; }
    }

    /**
     * A popup that reports itself destroyed counts as hidden even while the field still holds it.
     */
    public boolean isPopupVisible() { return popup != null && !popup.isDestroyed(); }

    /**
     * True means the completer used the key; false means the popup is closed or the key is not one
     * handled here.
     */
    public boolean handleKeyEvent(QKeyEvent event) {
        if (!isPopupVisible()) return false;
        int kc = event.keyCode();
        // Up moves the selection back and Down moves it forward, wrapping at both ends.
        if (kc == GLFW.GLFW_KEY_UP || kc == GLFW.GLFW_KEY_DOWN) {
            event.accept();
            // With 3 buttons maxIdx is 2, so Up from 0 goes to 2 and Down from 2 goes to 0.
            int maxIdx = popup.contentPanel().widgetChildren().size() - 1;
            selectedIndex = kc == GLFW.GLFW_KEY_UP
                    ? (selectedIndex <= 0 ? maxIdx : selectedIndex - 1)
                    : (selectedIndex >= maxIdx ? 0 : selectedIndex + 1);
            updatePopupSelection();
            return true;
        }
        if (kc == GLFW.GLFW_KEY_ENTER || kc == GLFW.GLFW_KEY_KP_ENTER || kc == GLFW.GLFW_KEY_TAB) {
            event.accept();
            selectCurrent();
            return true;
        }
        // Closes the popup and returns true without calling accept.
        if (kc == GLFW.GLFW_KEY_DELETE || kc == GLFW.GLFW_KEY_BACKSPACE) { hidePopup(); return true; }
        return false;
    }

    private void updatePopupSelection() {
        var children = popup.contentPanel().widgetChildren();
        for (QWidget child : children) child.update();
    }

    /**
     * The text is read back from the highlighted button, and the popup closes even when the index
     * matches no button.
     */
    private void selectCurrent() {
        if (!isPopupVisible()) return;
        var children = popup.contentPanel().widgetChildren();
        if (selectedIndex >= 0 && selectedIndex < children.size()
                && children.get(selectedIndex) instanceof QPushButton btn) {
            complete(btn.textString());
        }
        hidePopup();
    }

    /**
     * Only emits; applying the text to the input is left to connected slots.
     */
    private void complete(String text) {
        emit(ACTIVATED, text);
    }
}
