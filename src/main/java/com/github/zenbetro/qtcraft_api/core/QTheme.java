/*
 * Holds the UI color palette in two forms: mutable static fields grouped in the BG, BORDER, TEXT
 * and SPECIAL nested classes, and public instance fields that start out pointing at the same
 * QColor objects. applyTheme copies each instance field of a source theme into the matching static
 * field, and that is how the palette is swapped at run time. parseHex turns a hex string into an
 * ARGB int and falls back to opaque black when the text cannot be read.
 */
package com.github.zenbetro.qtcraft_api.core;

import com.github.zenbetro.qtcraft_api.core.painting.QColor;

/**
 * UI 主题颜色集合。
 * <p>
 * 持有全部 29 个颜色字段，通过 {@link #applyTheme(QTheme)} 一次性刷新所有颜色。
 * 内部类 {@link BG}、{@link BORDER}、{@link TEXT}、{@link SPECIAL} 以静态字段保存当前颜色，供代码内部快速查询。
 * <p>
 * 主题切换方式：
 * <ol>
 *   <li>调用 {@link QTheme#applyTheme(QTheme)} 更新所有字段</li>
 *   <li>调用 {@link com.github.zenbetro.qtcraft_api.core.widget.QWidget#invalidateQssCache()} 清除 QSS 样式缓存</li>
 * </ol>
 */
public class QTheme {
    public QTheme(){}
    /**
     * Creating DEFAULT runs the instance field initializers, which read the nested static fields;
     * each nested class is initialized on first access, so those fields already hold their
     * built-in colors at that point.
     */
    public static QTheme DEFAULT = new QTheme();

// ══════════════════════════════════════════════════════════
//  🔧 配置 hex 数据转换为安全可用的 ARGB int
// ══════════════════════════════════════════════════════════
    /**
     * 统一 hex 解析方法（兼容 6 位 RGB 与 8 位 ARGB + 容错处理）
     */
    public static int parseHex(String s) {
        // A null input yields opaque black instead of throwing.
        if (s == null) return 0xFF000000; // 默认纯黑

        s = s.trim();
        // Whitespace is trimmed first and only one leading # is removed, so " #336699 " is
        // accepted.
        if (s.startsWith("#")) s = s.substring(1);

        // 兼容 RGB(6位) → ARGB(8位)
        if (s.length() == 6) {
            // Six digits are taken as RGB and given a fully opaque alpha, so "#336699" becomes
            // "FF336699". Other lengths are not padded, so a three-digit value such as "FFF" is
            // read as 0x00000FFF with zero alpha.
            s = "FF" + s;
        }

        // Parsing as a long lets eight-digit values above 7FFFFFFF succeed. "FF336699" gives
        // 4281558681, and the cast keeps the low 32 bits, which gives the int -13408615 with the
        // same bits. Any higher digits are dropped by the cast.
        try {
            // 使用 Long 解析，避免越界
            return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            // Non-hex text, an empty string after trimming, and text too large for a long all end
            // up here.
            return 0xFF000000; // 安全兜底
        }
    }



//─────────────────────────────────────── 快捷刷新主题 🖌───────────────────────────────────────────
    /**
     * 刷新全部 29 个颜色字段。
     * <p>
     * 从传入的 QTheme 中拷贝所有颜色值到内部类的静态字段。
     *
     * @param src 提供新颜色的 QTheme 实例
     */
    public static void applyTheme(QTheme src) {
        // ── 刷新内部类静态字段 ──
        BG.dark             = src.bg_dark;
        // Only the static fields change, and src and DEFAULT keep their own values. References are
        // copied rather than QColor contents, so the statics and src then share objects. A null
        // src throws NullPointerException before any field changes.
        BG.pressed          = src.bg_pressed;
        BG.disabled         = src.bg_disabled;
        BG.fore             = src.bg_fore;
        BG.hover            = src.bg_hover;
        BG.highlight        = src.bg_highlight;
        BG.selected         = src.bg_selected;
        BG.window           = src.bg_window;
        BG.input            = src.bg_input;
        BG.scrollBarTrack   = src.bg_scrollBarTrack;
        BG.sliderFill       = src.bg_sliderFill;
        BG.progressFill     = src.bg_progressFill;

        BORDER.normal   = src.border_normal;
        BORDER.light    = src.border_light;
        BORDER.hover    = src.border_hover;
        BORDER.pressed  = src.border_pressed;
        BORDER.disabled = src.border_disabled;
        BORDER.separator= src.border_separator;

        TEXT.primary        = src.text_primary;
        TEXT.secondary      = src.text_secondary;
        TEXT.disabled       = src.text_disabled;
        TEXT.placeholder    = src.text_placeholder;
        TEXT.selected       = src.text_selected;
        TEXT.accent         = src.text_accent;
        TEXT.title          = src.text_title;

        SPECIAL.cursor      = src.special_cursor;
        SPECIAL.arrow       = src.special_arrow;
        SPECIAL.closeHover  = src.special_closeHover;
        SPECIAL.newline     = src.special_newline;
    }
// ══════════════════════════════════════════════════════════════════════════════════════════════

    // ══════════════════════════════════════════════════════════════════════════════
    // 🟨 背景颜色 —— 静态字段，供代码内部查询 / applyTheme() 刷新
    // ══════════════════════════════════════════════════════════════════════════════

    /** 背景相关颜色（12 项） */
    public static final class BG {
        /**
         * These are the built-in startup colors. applyTheme replaces the references, so code that
         * copied one of them earlier keeps the old color after a switch.
         */
        public static QColor dark           = new QColor(0xFF2A2A2A);
        public static QColor pressed        = new QColor(0xFF333333);
        public static QColor disabled       = new QColor(0xFF3A3A3A);
        public static QColor fore           = new QColor(0xFF555555);
        public static QColor hover          = new QColor(0xFF777777);
        public static QColor highlight      = new QColor(0xFF999999);
        public static QColor selected       = new QColor(0xFF6699FF);
        public static QColor window         = new QColor(0xFF1E1E1E);
        public static QColor input          = new QColor(0xFF1A1A1A);
        public static QColor scrollBarTrack = new QColor(0xFF2A2A2A);
        public static QColor sliderFill     = new QColor(0xFF55AAFF);
        public static QColor progressFill   = new QColor(0xFF4CAF50);
    }

    /** 边框相关颜色（6 项） */
    public static final class BORDER {
        public static QColor normal   = new QColor(0xFF666666);
        public static QColor light    = new QColor(0xFFAAAAAA);
        public static QColor hover    = new QColor(0xFF888888);
        public static QColor pressed  = new QColor(0xFF888888);
        public static QColor disabled = new QColor(0xFF555555);
        public static QColor separator= new QColor(0xFF333333);
    }

    /** 文字相关颜色（7 项） */
    public static final class TEXT {
        /**
         * QColor.WHITE is one shared object, so primary, selected and the cursor color all start
         * as the same instance.
         */
        public static QColor primary    = QColor.WHITE;
        public static QColor secondary  = new QColor(0xFFC0C0C0);
        public static QColor disabled   = new QColor(0xFF666666);
        public static QColor placeholder= new QColor(0xFF888888);
        public static QColor selected   = QColor.WHITE;
        public static QColor accent     = new QColor(0xFF88BBFF);
        public static QColor title      = new QColor(0xFFFFAA00);
    }

    /** 特殊颜色（4 项） */
    public static final class SPECIAL {
        public static QColor cursor    = QColor.WHITE;
        public static QColor arrow     = new QColor(0xFF888888);
        public static QColor closeHover= new QColor(0xFFCC4444);
        public static QColor newline    = new QColor(0xFF444444);
    }


    // ══════════════════════════════════════════════════════════════════════════════
    // 🟦 QTheme 实例字段 —— 供组件通过 QTheme.DEFAULT 访问
    // ══════════════════════════════════════════════════════════════════════════════

    public QColor bg_dark           = BG.dark;
    /**
     * Each instance field takes the static value current at construction, so a QTheme built after
     * applyTheme starts from the applied palette. Editing these fields has no effect until the
     * instance is passed to applyTheme.
     */
    public QColor bg_pressed        = BG.pressed;
    public QColor bg_disabled       = BG.disabled;
    public QColor bg_fore           = BG.fore;
    public QColor bg_hover          = BG.hover;
    public QColor bg_highlight      = BG.highlight;
    public QColor bg_selected       = BG.selected;
    public QColor bg_window         = BG.window;
    public QColor bg_input          = BG.input;
    public QColor bg_scrollBarTrack = BG.scrollBarTrack;
    public QColor bg_sliderFill     = BG.sliderFill;
    public QColor bg_progressFill   = BG.progressFill;

    public QColor border_normal   = BORDER.normal;
    public QColor border_light    = BORDER.light;
    public QColor border_hover    = BORDER.hover;
    public QColor border_pressed  = BORDER.pressed;
    public QColor border_disabled = BORDER.disabled;
    public QColor border_separator= BORDER.separator;

    public QColor text_primary      = TEXT.primary;
    public QColor text_secondary    = TEXT.secondary;
    public QColor text_disabled     = TEXT.disabled;
    public QColor text_placeholder  = TEXT.placeholder;
    public QColor text_selected     = TEXT.selected;
    public QColor text_accent       = TEXT.accent;
    public QColor text_title        = TEXT.title;

    public QColor special_cursor   = SPECIAL.cursor;
    public QColor special_arrow    = SPECIAL.arrow;
    public QColor special_closeHover = SPECIAL.closeHover;
    public QColor special_newline   = SPECIAL.newline;

}
