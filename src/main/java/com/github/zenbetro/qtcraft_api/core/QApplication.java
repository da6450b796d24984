package com.github.zenbetro.qtcraft_api.core;

import com.github.zenbetro.qtcraft_api.core.style.QssStyleSheet;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * 模拟 Qt 的 QApplication，持有全局 QSS 样式表
 */
public class QApplication {

    private static QssStyleSheet globalStyleSheet;
    private static String globalStyleSheetStr;

    /** 设置全局 QSS 样式 */
    public static void setStyleSheet(String qss) {
        // The raw string is kept even when null or empty, so styleSheet() returns exactly what was
        // passed.
        globalStyleSheetStr = qss;
        // 如果 QSS 不包含花括号，说明不是选择器格式，包装到通配符选择器中
        if (qss != null && !qss.isEmpty()) {
            // A sheet without braces is taken as bare declarations and applied to every widget,
            // e.g. "color: red" becomes "* { color: red }". A null or empty sheet clears the
            // parsed sheet.
            String wrapped = qss.contains("{") ? qss : "* { " + qss + " }";
            globalStyleSheet = QssStyleSheet.parse(wrapped);
        } else {
            globalStyleSheet = null;
        }
        // 触发全局样式变更，通知所有 QWidget 重算 computedStyle
        QWidget.invalidateQssCache();
    }

    /** 获取全局 QSS 样式表字符串 */
    public static String styleSheet() {
        return globalStyleSheetStr;
    }

    /** 获取已解析的全局样式表 */
    public static QssStyleSheet globalStyleSheet() {
        return globalStyleSheet;
    }
}
