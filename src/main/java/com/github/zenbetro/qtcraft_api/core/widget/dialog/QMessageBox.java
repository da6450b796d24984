/*
 * Shows a message box as a floating overlay on the topmost ancestor of the given widget, sized to
 * that widget. The four public helpers differ only in the icon they pass to show. The icon picks
 * the title color; show then lays out a vertically centered column of title, message and a
 * right-aligned row of buttons. Each button passes its zero-based position in the varargs list to
 * the optional callback and then dismisses the overlay, so results arrive only through the
 * callback.
 */
package com.github.zenbetro.qtcraft_api.core.widget.dialog;

import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFloatingWidget;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;

import net.minecraft.network.chat.Component;

/**
 * 居中消息框，基于 {@link QFloatingWidget} 实现，支持任意自定义按钮。
 *
 * <pre>{@code
 * QMessageBox.information(parent, title, body, (idx) -> {
 *     if (idx == 0) { // OK }
 * }, QS.of("ok"));
 *
 * QMessageBox.question(parent, title, body, (idx) -> {
 *     if (idx == 0) { // Yes, idx == 1 是 No }
 * }, QS.of("yes"), QS.of("no"));
 *
 * QMessageBox.warning(parent, title, body, null, QS.of("retry"), QS.of("cancel"), QS.of("ignore"));
 * }</pre>
 *
 * <p>按钮使用 {@link net.minecraft.network.chat.Component}，可直接传 QS 生成的 Component 或 {@code net.minecraft.network.chat.Component}。</p>
 */
public class QMessageBox {

    /**
     * Here the icon only selects the title color; this class draws no icon graphic.
     */
    public enum Icon { None, Information, Warning, Question, Critical }

    @FunctionalInterface
    public interface Callback { void onResult(int buttonIndex); }

    // ============ 便捷方法 ============

    public static void information(QWidget parent, Component title, Component msg,
                                   Callback cb, Component... buttons) {
        show(parent, Icon.Information, title, msg, cb, buttons);
    }

    public static void warning(QWidget parent, Component title, Component msg,
                               Callback cb, Component... buttons) {
        show(parent, Icon.Warning, title, msg, cb, buttons);
    }

    public static void question(QWidget parent, Component title, Component msg,
                                Callback cb, Component... buttons) {
        show(parent, Icon.Question, title, msg, cb, buttons);
    }

    public static void critical(QWidget parent, Component title, Component msg,
                                Callback cb, Component... buttons) {
        show(parent, Icon.Critical, title, msg, cb, buttons);
    }

    // ============ 核心 ============

    private static void show(QWidget parent, Icon icon, Component title, Component msg,
                             Callback cb, Component... buttons) {
        // With no buttons given, a single literal OK button is used, so the callback can only
        // receive index 0.
        if (buttons.length == 0) buttons = new Component[]{Component.literal("OK")};

        QWidget root = rootOf(parent);
        // A null parent gives a null root, so nothing is shown and the callback never fires. This
        // check must come before parent.width() is read.
        if (root == null) return;

        int pw = parent.width();
        int ph = parent.height();

        QFloatingWidget fw = new QFloatingWidget(root, pw, ph);
        fw.contentLayout().setSpacing(8);

        // Together with the stretch added last, this centers the content block vertically.
        fw.contentLayout().addStretch(1);

        // 标题
        QLabel titleLbl = new QLabel(title);
        // Icon.None gets the same color value as Warning, not the white that iconColor's default
        // branch would return.
        titleLbl.setTextColor(icon == Icon.None ? new QColor(0xFFFFAA00)
                : iconColor(icon));
        fw.contentLayout().addWidget(titleLbl);

        // 正文
        QLabel msgLbl = new QLabel(msg);
        msgLbl.setTextColor(QColor.WHITE);
        fw.contentLayout().addWidget(msgLbl);

        // 按钮
        QHBoxLayout btnRow = new QHBoxLayout();
        // The leading stretch pushes all buttons to the right end of the row.
        btnRow.addStretch(1);
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so each click handler captures its own index.
            final int idx = i;
            QPushButton btn = new QPushButton(buttons[i]);
            // Only the first button gets the highlighted style, which marks it as the default
            // choice.
            if (i == 0) btn.setStyleSheet("QPushButton { background-color: #3498db; color: white; border-radius: 4px; }");
            btn.setOnClick(() -> {
                // The callback runs before the overlay is dismissed; with a null callback a click
                // only dismisses.
                if (cb != null) cb.onResult(idx);
                fw.dismiss();
            });
            btnRow.addWidget(btn);
        }
        fw.contentLayout().addLayout(btnRow);
        fw.contentLayout().addStretch(1);
    }

    /**
     * Follows widgetParent links upward until it reaches a widget with no parent. It returns the
     * argument itself if it has no parent, and null for null.
     */
    private static QWidget rootOf(QWidget w) {
        while (w != null && w.widgetParent() != null) w = w.widgetParent();
        return w;
    }

    private static QColor iconColor(Icon icon) {
        return switch (icon) {
            case Information -> new QColor(0xFF55AAFF);
            case Warning -> new QColor(0xFFFFAA00);
            case Question -> new QColor(0xFF55FF55);
            case Critical -> new QColor(0xFFFF4444);
            default -> QColor.WHITE;
        };
    }
}
