/*
 * Keeps a list of item strings and the index of the selected one, and draws the selected text with
 * a down-arrow glyph. A press builds a new QFloatingWidget over the topmost ancestor, with one
 * button per item. Clicking a button calls setCurrentIndex and dismisses the overlay.
 * setCurrentIndex also serves a bound property and loadState, and it is the only place that marks
 * state dirty and emits CURRENT_INDEX_CHANGED.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFloatingWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * A dropdown selection widget. Click to show popup with item list;
 * select an item to update current index.
 * Supports bidirectional state sync via QProperty and save/restore of current index.
 */
public class QComboBox extends QWidget {

    public static final SignalKeyConsumer<Integer> CURRENT_INDEX_CHANGED =
            SignalSlotUtil.createSignalConsumer("comboIndexChanged");

    private final List<String> items = new ArrayList<>();
    /**
     * -1 while the list is empty; the first added item becomes selected.
     */
    private int currentIndex = -1;
    private boolean popupOpen;

    private static final int ARROW_SIZE = 8;

    public QComboBox() {
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    // ── Items ──

    public void addItem(String text) {
        items.add(text);
        // This first selection is set directly, so no CURRENT_INDEX_CHANGED is emitted and state
        // is not marked dirty for it.
        if (currentIndex < 0) currentIndex = 0;
        update();
    }

    public int currentIndex() { return currentIndex; }
    public int count() { return items.size(); }
    public String itemText(int index) { return index >= 0 && index < items.size() ? items.get(index) : ""; }

    public void setCurrentIndex(int idx) {
        // Out-of-range indexes, including -1, and the already selected index are ignored, so the
        // selection cannot be cleared back to -1 through here.
        if (idx >= 0 && idx < items.size() && idx != this.currentIndex) {
            this.currentIndex = idx;
            markStateDirty();
            emit(CURRENT_INDEX_CHANGED, idx);
            update();
        }
    }

    public String currentText() {
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : "";
    }

    /** Bind current index to a QProperty, enabling bidirectional sync. */
    public QComboBox bindCurrentIndex(QProperty<Integer> prop) {
        // Property values outside the current item range are ignored by setCurrentIndex, and the
        // combo then keeps its own selection.
        setCurrentIndex(prop.get());
        prop.onChange(this::setCurrentIndex);
        connect(CURRENT_INDEX_CHANGED, this, new SlotKeyConsumer<>("bindIndex", (self, v) -> prop.set(v)));
        return this;
    }

    // ── Popup ──

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (!popupOpen) {
            showPopup();
        }
        event.accept();
    }

    private void showPopup() {
        QWidget parent = widgetParent();
        // A combo with no parent opens nothing.
        if (parent == null) return;

        // Walk up to root
        QWidget root = this;
        while (root.widgetParent() != null) {
            root = root.widgetParent();
        }

        // Height allows 24 pixels per item plus 4, capped at 200: three items give 76, and nine or
        // more give 200.
        QFloatingWidget overlay = new QFloatingWidget(root, Math.max(80, width()),
                Math.min(200, items.size() * 24 + 4));
        overlay.contentPanel().setStyleSheet("background-color: #2A2A2A; border: 1px solid #555;");
        overlay.contentLayout().setSpacing(0);

        for (int i = 0; i < items.size(); i++) {
            final int idx = i;
            final String item = items.get(i);
            QPushButton btn = new QPushButton(Component.literal(item)) {
                @Override
                protected void paintEvent(QPaintEvent e) {
                    QPainter p = e.painter();
                    if (p == null) return;
                    // Compares against the enclosing combo's index at paint time, so the
                    // highlighted row follows the selection.
                    boolean sel = idx == QComboBox.this.currentIndex;
                    boolean hov = isHovered();
                    p.fillRect(0, 0, width(), height(),
                            sel ? QTheme.BG.selected : hov ? QTheme.BG.hover : QTheme.BG.dark);
                    p.setColor(QTheme.TEXT.primary);
                    p.drawText(text(), 4, (height() - p.textHeight()) / 2);
                    // A one-pixel separator runs along the bottom of each row, inset 2 pixels at
                    // each side.
                    p.fillRect(2, height() - 1, width() - 4, 1, QTheme.BORDER.separator);
                }
            };
            btn.setFixedHeight(24);
            btn.setFocusPolicy(QWidget.FocusPolicy.NoFocus);
            // Choosing the already selected item emits nothing but still closes the overlay.
            btn.setOnClick(() -> {
                setCurrentIndex(idx);
                overlay.dismiss();
            });
            overlay.contentLayout().addWidget(btn);
        }

        // Converts the combo's top-left corner into root coordinates by going through global
        // coordinates.
        QPoint pos = root.mapFromGlobal(mapToGlobal(QPoint.ZERO));
        // The overlay covers the whole root. The content panel is placed just below the combo and
        // pulled up or left so it stays inside the root. For example, with root height 240, nine
        // items (200 high) and the combo's bottom at 124, the panel's y is min(124, 40) = 40.
        overlay.setGeometry(0, 0, root.width(), root.height());
        overlay.contentPanel().setGeometry(
                Math.min(pos.x(), root.width() - this.width()),
                Math.min(pos.y() + height(), root.height() - Math.min(200, items.size() * 24 + 4)),
                width(), Math.min(200, items.size() * 24 + 4));
    }

    // ── Paint ──

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;

        p.fillRect(0, 0, width(), height(), QTheme.BG.fore);
        p.setColor(isHovered() ? QTheme.BORDER.hover : QTheme.BORDER.normal);
        p.drawRect(0, 0, width(), height());

        String display = currentText();
        // The text is empty when there are no items, and then only the arrow is drawn.
        if (!display.isEmpty()) {
            p.setColor(QTheme.TEXT.primary);
            p.drawText(display, 4, (height() - p.textHeight()) / 2);
        }

        // The arrow sits 4 pixels from the right edge: at the hinted 140 by 24 size it is drawn at
        // x 128, y 8.
        int ax = width() - ARROW_SIZE - 4;
        int ay = (height() - ARROW_SIZE) / 2;
        p.setColor(QTheme.TEXT.primary);
        p.drawText("\u25BC", ax, ay);
    }

    // ── State ──

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        // An empty combo saves -1.
        tag.putInt("currentIndex", currentIndex);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("currentIndex")) {
            // A saved -1, or an index beyond the items present at load time, is dropped by
            // setCurrentIndex. Items have to be added before state is loaded for the selection to
            // be restored.
            setCurrentIndex(tag.getInt("currentIndex"));
        }
    }

    @Override
    public QSize sizeHint() { return new QSize(140, 24); }
}
