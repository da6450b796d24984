/*
 * Turns the client config's colour strings into a live theme: applyTheme builds a new QTheme one
 * field at a time, reading each setting through color, then installs it and makes the style sheet
 * and widgets take it up. The class holds no state, so applyTheme can be called again whenever the
 * config changes.
 */
package com.github.zenbetro.qtcraft_api.util;

import com.github.zenbetro.qtcraft_api.config.ClientConfig;
import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.style.QssStyleSheet;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 把客户端配置中的主题颜色应用到 {@link QTheme}。
 */
@OnlyIn(Dist.CLIENT)
public final class ThemeHelper {

    private ThemeHelper() {}

    /**
     * Reads every ClientConfig.THEME_* value and applies it to QTheme, the reverse of the mapping in
     * ClientConfig.init(), then refreshes the QSS theme variables and clears the QSS cache so the
     * widgets restyle. The config must be loaded.
     */
    public static void applyTheme() {
        // The theme is filled in completely and only then handed to QTheme.applyTheme, so widgets
        // never see a theme that has some new colours and some missing.
        QTheme theme = new QTheme();
        // Some pairs do not share a name: bg_fore takes the button colour and bg_hover the surface
        // colour. A rename on either side must keep these pairs.
        theme.bg_fore           = color(ClientConfig.THEME_BG_BUTTON);
        theme.bg_highlight      = color(ClientConfig.THEME_BG_BUTTON_HOVER);
        theme.bg_pressed        = color(ClientConfig.THEME_BG_BUTTON_PRESSED);
        theme.bg_dark           = color(ClientConfig.THEME_BG_DARK);
        theme.bg_disabled       = color(ClientConfig.THEME_BG_DISABLED);
        theme.bg_input          = color(ClientConfig.THEME_BG_INPUT);
        theme.bg_scrollBarTrack = color(ClientConfig.THEME_BG_SCROLLBAR_TRACK);
        theme.bg_selected       = color(ClientConfig.THEME_BG_SELECTED);
        theme.bg_hover          = color(ClientConfig.THEME_BG_SURFACE);
        theme.bg_window         = color(ClientConfig.THEME_BG_WINDOW);
        theme.bg_progressFill   = color(ClientConfig.THEME_PROGRESS_FILL);
        theme.bg_sliderFill     = color(ClientConfig.THEME_SLIDER_FILL);

        theme.border_disabled  = color(ClientConfig.THEME_BORDER_DISABLED);
        theme.border_hover     = color(ClientConfig.THEME_BORDER_HOVER);
        theme.border_light     = color(ClientConfig.THEME_BORDER_LIGHT);
        theme.border_normal    = color(ClientConfig.THEME_BORDER_NORMAL);
        theme.border_pressed   = color(ClientConfig.THEME_BORDER_PRESSED);
        theme.border_separator = color(ClientConfig.THEME_BORDER_SEPARATOR);

        // text_selected reads THEME_SELECTED_TEXT and text_accent reads THEME_ACCENT, which break
        // the THEME_TEXT_* naming.
        theme.text_selected    = color(ClientConfig.THEME_SELECTED_TEXT);
        theme.text_disabled    = color(ClientConfig.THEME_TEXT_DISABLED);
        theme.text_placeholder = color(ClientConfig.THEME_TEXT_PLACEHOLDER);
        theme.text_primary     = color(ClientConfig.THEME_TEXT_PRIMARY);
        theme.text_secondary   = color(ClientConfig.THEME_TEXT_SECONDARY);
        theme.text_title       = color(ClientConfig.THEME_TEXT_TITLE);
        theme.text_accent      = color(ClientConfig.THEME_ACCENT);

        theme.special_arrow      = color(ClientConfig.THEME_SPECIAL_ARROW);
        theme.special_closeHover = color(ClientConfig.THEME_SPECIAL_CLOSE_HOVER);
        theme.special_cursor     = color(ClientConfig.THEME_SPECIAL_CURSOR);
        theme.special_newline    = color(ClientConfig.THEME_SPECIAL_NEWLINE);

        // The QSS variables are refreshed after the theme is installed, and the widget cache is
        // cleared last, so the restyle uses the new variables.
        QTheme.applyTheme(theme);
        QssStyleSheet.refreshThemeVariables();
        QWidget.invalidateQssCache();
    }

    /** Text that is not hex gives opaque black, as QTheme.parseHex does. */
    private static QColor color(ModConfigSpec.ConfigValue<String> value) {
        // value.get() reads the current config value on every call, so each applyTheme call picks
        // up edits made since the last one.
        return new QColor(QTheme.parseHex(value.get()));
    }
}
