/*
 * Checks that theme colours set through ClientConfig reach QTheme, the QSS theme variables and a
 * widget's resolved style once ThemeHelper.applyTheme runs. It also checks that each THEME_ value
 * becomes that option's default when ClientConfig.init runs again. Both tests change shared static
 * state, so restoreTheme reapplies a freshly built QTheme and refreshes the stylesheet variables
 * and widget style cache after each test.
 */
package com.github.zenbetro.qtcraft_api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.zenbetro.qtcraft_api.config.ClientConfig;
import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.style.QssStyleSheet;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThemeHelperTest {
    private final QTheme saved = new QTheme();

    @AfterEach
    void restoreTheme() {
        QTheme.applyTheme(saved);
        QssStyleSheet.refreshThemeVariables();
        QWidget.invalidateQssCache();
    }

    @Test
    void configColourReachesThemeAndWidgetStyle() {
        ClientConfig.init();
        QWidget widget = new QWidget();
        widget.setStyleSheet("background-color: var(--theme-bg-hover); color: var(--theme-text);");
        // Resolving before the change means the later resolve must pick up the new theme rather
        // than a style kept from this call.
        widget.resolveQssStyle(null); // styled once with the old theme

        ClientConfig.THEME_BG_SURFACE.set("#FF123456");
        // This value is written without # or alpha, yet is expected as 0xFFABCDEF; the background
        // is set on THEME_BG_SURFACE but is expected through --theme-bg-hover.
        ClientConfig.THEME_TEXT_PRIMARY.set("abcdef");
        ThemeHelper.applyTheme();

        QssStyleSheet.QssStyle style = widget.resolveQssStyle(null);
        assertEquals(0xFF123456, style.backgroundColor().argb());
        assertEquals(0xFFABCDEF, style.color().argb());
    }

    /** Each THEME_* value lands on the QTheme colour that ClientConfig.init() takes its default from. */
    @Test
    @SuppressWarnings("unchecked")
    void everyThemeValueRoundTripsThroughInit() throws Exception {
        ClientConfig.init();
        Map<Field, String> set = new LinkedHashMap<>();
        int i = 1;
        for (Field f : ClientConfig.class.getFields()) {
            if (!f.getName().startsWith("THEME_")) continue;
            // Each field gets a distinct opaque colour: i = 1 gives #FF010305, i = 2 gives
            // #FF02060A, and i = 29 gives #FF1D5791, which still fits six digits.
            String hex = String.format("#FF%06X", i++ * 0x010305);
            ((ModConfigSpec.ConfigValue<String>) f.get(null)).set(hex);
            set.put(f, hex);
        }
        // The test fails when THEME_ fields are added or removed, so this count must follow
        // ClientConfig.
        assertEquals(29, set.size());

        ThemeHelper.applyTheme();
        ClientConfig.init(); // defaults now come from the applied theme
        for (Map.Entry<Field, String> e : set.entrySet()) {
            Object value = e.getKey().get(null);
            assertEquals(e.getValue(), ((ModConfigSpec.ConfigValue<String>) value).getDefault(), e.getKey().getName());
        }
    }
}
