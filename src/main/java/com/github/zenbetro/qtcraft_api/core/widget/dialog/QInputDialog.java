/*
 * Three non-blocking prompts, for free text, a bounded integer and a choice from a list, each
 * built as a vertically centred column in a QFloatingWidget attached to the caller's top-level
 * widget. Every method returns once the widgets exist. OK reports the control's current value with
 * true, Cancel reports a fixed fallback with false, and both then dismiss the overlay. rootOf
 * finds the top-level widget by climbing parent links, just as in the colour dialog.
 */
package com.github.zenbetro.qtcraft_api.core.widget.dialog;

import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFloatingWidget;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.input.QComboBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSpinBox;

import net.minecraft.network.chat.Component;

/**
 * Input dialog.
 *
 * <p>Non-blocking: fire and forget.
 *
 * <pre>{@code
 * QInputDialog.getText(this, Component.literal("Title"), Component.literal("Enter name:"), "default", (text, ok) -> {
 *     if (ok) doSomething(text);
 * });
 * }</pre>
 */
public class QInputDialog {

    @FunctionalInterface
    public interface TextCallback {
        /**
         * accepted is true for OK. On Cancel, text is the default text (getText) or the first item
         * (getItem), not what was typed or selected.
         */
        void onResult(String text, boolean accepted);
    }

    @FunctionalInterface
    public interface IntCallback {
        /**
         * On Cancel, value is the caller's defaultVal, not the spin box's current value.
         */
        void onResult(int value, boolean accepted);
    }

    /** Show a text input dialog. */
    public static void getText(QWidget parent, Component title, Component label,
                                String defaultText, TextCallback cb) {
        QWidget root = rootOf(parent);
        // rootOf yields null only for a null parent. In that case no dialog appears and cb is
        // never called.
        if (root == null) return;

        int pw = parent.width(), ph = parent.height();
        QFloatingWidget fw = new QFloatingWidget(root, pw, ph);
        fw.contentLayout().setSpacing(6);
        // Matching stretches before the title and after the button row split the spare height,
        // centring the content vertically.
        fw.contentLayout().addStretch(1);

        QLabel titleLbl = new QLabel(title);
        titleLbl.setTextColor(new QColor(0xFFFFAA00));
        fw.contentLayout().addWidget(titleLbl);

        QLabel labelLbl = new QLabel(label);
        labelLbl.setTextColor(QColor.LIGHT_GRAY);
        fw.contentLayout().addWidget(labelLbl);

        QLineEdit input = new QLineEdit();
        // The field starts with defaultText, which is also the value Cancel reports.
        input.setText(defaultText);
        fw.contentLayout().addWidget(input);

        QHBoxLayout btnRow = new QHBoxLayout();
        // The leading stretch takes the free width before OK and Cancel.
        btnRow.addStretch(1);
        QPushButton okBtn = new QPushButton(Component.literal("OK"));
        okBtn.setStyleSheet("QPushButton { background-color: #3498db; color: white; border-radius: 4px; }");
        okBtn.setOnClick(() -> {
            // OK reads the field only at click time, so edits made up to the click are included.
            if (cb != null) cb.onResult(input.text(), true);
            fw.dismiss();
        });
        QPushButton cancelBtn = new QPushButton(Component.literal("Cancel"));
        cancelBtn.setOnClick(() -> {
            // Cancel ignores any typing and returns the original defaultText.
            if (cb != null) cb.onResult(defaultText, false);
            fw.dismiss();
        });
        btnRow.addWidget(okBtn);
        btnRow.addWidget(cancelBtn);
        fw.contentLayout().addLayout(btnRow);

        fw.contentLayout().addStretch(1);
    }

    /** Show an integer input dialog. */
    public static void getInt(QWidget parent, String title, String label,
                               int defaultVal, int min, int max, IntCallback cb) {
        QWidget root = rootOf(parent);
        if (root == null) return;

        int pw = parent.width(), ph = parent.height();
        QFloatingWidget fw = new QFloatingWidget(root, pw, ph);
        fw.contentLayout().setSpacing(6);
        fw.contentLayout().addStretch(1);

        QLabel titleLbl = new QLabel(Component.literal(title));
        titleLbl.setTextColor(new QColor(0xFFFFAA00));
        fw.contentLayout().addWidget(titleLbl);

        QLabel labelLbl = new QLabel(Component.literal(label));
        labelLbl.setTextColor(QColor.LIGHT_GRAY);
        fw.contentLayout().addWidget(labelLbl);

        QSpinBox spin = new QSpinBox();
        // The range is set before the value, so defaultVal is applied against min..max rather than
        // the spin box's starting range.
        spin.setRange(min, max);
        spin.setValue(defaultVal);
        fw.contentLayout().addWidget(spin);

        QHBoxLayout btnRow = new QHBoxLayout();
        btnRow.addStretch(1);
        QPushButton okBtn = new QPushButton(Component.literal("OK"));
        okBtn.setStyleSheet("QPushButton { background-color: #3498db; color: white; border-radius: 4px; }");
        okBtn.setOnClick(() -> {
            // OK reports the spin box's value at click time.
            if (cb != null) cb.onResult(spin.value(), true);
            fw.dismiss();
        });
        QPushButton cancelBtn = new QPushButton(Component.literal("Cancel"));
        cancelBtn.setOnClick(() -> {
            if (cb != null) cb.onResult(defaultVal, false);
            fw.dismiss();
        });
        btnRow.addWidget(okBtn);
        btnRow.addWidget(cancelBtn);
        fw.contentLayout().addLayout(btnRow);

        fw.contentLayout().addStretch(1);
    }

    /** Show an item-selection dialog. */
    public static void getItem(QWidget parent, String title, String label,
                                String[] items, int defaultIdx, TextCallback cb) {
        QWidget root = rootOf(parent);
        if (root == null) return;

        int pw = parent.width(), ph = parent.height();
        QFloatingWidget fw = new QFloatingWidget(root, pw, ph);
        fw.contentLayout().setSpacing(6);
        fw.contentLayout().addStretch(1);

        QLabel titleLbl = new QLabel(Component.literal(title));
        titleLbl.setTextColor(new QColor(0xFFFFAA00));
        fw.contentLayout().addWidget(titleLbl);

        QLabel labelLbl = new QLabel(Component.literal(label));
        labelLbl.setTextColor(QColor.LIGHT_GRAY);
        fw.contentLayout().addWidget(labelLbl);

        QComboBox combo = new QComboBox();
        // items must be non-null. An empty array leaves the combo box empty.
        for (String item : items) combo.addItem(item);
        // defaultIdx indexes items in the order they were added above.
        combo.setCurrentIndex(defaultIdx);
        fw.contentLayout().addWidget(combo);

        QHBoxLayout btnRow = new QHBoxLayout();
        btnRow.addStretch(1);
        QPushButton okBtn = new QPushButton(Component.literal("OK"));
        okBtn.setStyleSheet("QPushButton { background-color: #3498db; color: white; border-radius: 4px; }");
        okBtn.setOnClick(() -> {
            // OK reports the visible text of the selected entry, not its index.
            if (cb != null) cb.onResult(combo.currentText(), true);
            fw.dismiss();
        });
        QPushButton cancelBtn = new QPushButton(Component.literal("Cancel"));
        cancelBtn.setOnClick(() -> {
            // Cancel falls back to the first item, or the empty string for an empty array,
            // regardless of defaultIdx.
            if (cb != null) cb.onResult(items.length > 0 ? items[0] : "", false);
            fw.dismiss();
        });
        btnRow.addWidget(okBtn);
        btnRow.addWidget(cancelBtn);
        fw.contentLayout().addLayout(btnRow);

        fw.contentLayout().addStretch(1);
    }

    /**
     * The same walk to the topmost widgetParent as in QColorDialog, returning null only for null
     * input.
     */
    private static QWidget rootOf(QWidget w) {
        while (w != null && w.widgetParent() != null) w = w.widgetParent();
        return w;
    }
}
