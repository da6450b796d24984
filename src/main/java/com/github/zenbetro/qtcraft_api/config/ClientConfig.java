/*
 * Builds the client config spec and exposes each entry through a static handle. init() creates one
 * builder and defines keys under three sections: general, advanced and theme. It stores every
 * handle in its static field, then builds the spec and keeps it in SPEC. All handles stay null
 * until init() runs, so reads must come after it. Calling init() again replaces every handle and
 * SPEC with new objects. Theme defaults are not literals: toHex turns the current QTheme colours
 * into #AARRGGBB strings, so they follow whatever QTheme holds when init() runs.
 */
package com.github.zenbetro.qtcraft_api.config;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 客户端配置类，仅在客户端加载。
 */
@OnlyIn(Dist.CLIENT)
public class ClientConfig {

    /**
     * Assigned only at the end of init(); it is the built spec that the handles below belong to.
     */
    public static ModConfigSpec SPEC;

    /**
     * Each demo handle is filled by init() with a typed value; its default and, for ranged values,
     * its bounds are fixed there.
     */
    public static ModConfigSpec.BooleanValue REGISTER_DEMO;
    public static ModConfigSpec.IntValue DEMO_RANGE;
    public static ModConfigSpec.ConfigValue<String> DEMO_GREETING;
    public static ModConfigSpec.DoubleValue DEMO_FACTOR;
    public static ModConfigSpec.ConfigValue<DemoMode> DEMO_MODE;
    /**
     * Defined under the advanced section, not general, although it is declared among the other
     * demo fields.
     */
    public static ModConfigSpec.IntValue DEMO_SERVER_PORT;
    public static ModConfigSpec.DoubleValue DEMO_BRIGHTNESS;
    /**
     * A long handle because its upper bound, 9999999999, lies beyond the int range.
     */
    public static ModConfigSpec.LongValue DEMO_SOME_LONG;

    // 主题配置 —— 背景
    public static ModConfigSpec.ConfigValue<String> THEME_BG_BUTTON;
    /**
     * Theme entries are stored as hex ARGB strings, not colours; turning the text back into a
     * colour is left to the code that reads it.
     */
    public static ModConfigSpec.ConfigValue<String> THEME_BG_BUTTON_HOVER;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_BUTTON_PRESSED;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_DARK;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_DISABLED;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_INPUT;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_SCROLLBAR_TRACK;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_SELECTED;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_SURFACE;
    public static ModConfigSpec.ConfigValue<String> THEME_BG_WINDOW;

    // 主题配置 —— 进度条
    public static ModConfigSpec.ConfigValue<String> THEME_PROGRESS_FILL;
    public static ModConfigSpec.ConfigValue<String> THEME_SLIDER_FILL;

    // 主题配置 —— 边框
    public static ModConfigSpec.ConfigValue<String> THEME_BORDER_DISABLED;
    public static ModConfigSpec.ConfigValue<String> THEME_BORDER_HOVER;
    public static ModConfigSpec.ConfigValue<String> THEME_BORDER_LIGHT;
    public static ModConfigSpec.ConfigValue<String> THEME_BORDER_NORMAL;
    public static ModConfigSpec.ConfigValue<String> THEME_BORDER_PRESSED;
    public static ModConfigSpec.ConfigValue<String> THEME_BORDER_SEPARATOR;

    // 主题配置 —— 文字
    public static ModConfigSpec.ConfigValue<String> THEME_SELECTED_TEXT;
    public static ModConfigSpec.ConfigValue<String> THEME_TEXT_DISABLED;
    public static ModConfigSpec.ConfigValue<String> THEME_TEXT_PLACEHOLDER;
    public static ModConfigSpec.ConfigValue<String> THEME_TEXT_PRIMARY;
    public static ModConfigSpec.ConfigValue<String> THEME_TEXT_SECONDARY;
    public static ModConfigSpec.ConfigValue<String> THEME_TEXT_TITLE;
    public static ModConfigSpec.ConfigValue<String> THEME_ACCENT;

    // 主题配置 —— 特殊
    public static ModConfigSpec.ConfigValue<String> THEME_SPECIAL_ARROW;
    public static ModConfigSpec.ConfigValue<String> THEME_SPECIAL_CLOSE_HOVER;
    public static ModConfigSpec.ConfigValue<String> THEME_SPECIAL_CURSOR;
    public static ModConfigSpec.ConfigValue<String> THEME_SPECIAL_NEWLINE;

    /**
     * Allowed values for demo_mode; NORMAL is its default.
     */
    public enum DemoMode {
        EASY, NORMAL, HARD
    }

    /** 初始化时调用以强制类加载 */
    public static void load()  {  }

    /**
     * QColor 转十六进制字符串（#AARRGGBB 格式）
     */
    private static String toHex(QColor c) {
        // Formats the value as eight upper-case hex digits padded with leading zeros. For example,
        // 0x80FF0000 gives #80FF0000 and 0x0000FF00 gives #0000FF00, so every theme default has
        // the same nine-character shape.
        return String.format("#%08X", c.argb());
    }

    /**
     * Must run before SPEC or any handle is used; the spec it returns is the same object it stores
     * in SPEC.
     */
    public static ModConfigSpec init() {
        // A new local builder for each call, so each init() starts from an empty spec instead of
        // adding to an earlier one.
        ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

        // 通用
        BUILDER.push("general");
        // Keys defined between a push and its pop nest under that section name, e.g.
        // general.register_demo.
        REGISTER_DEMO = BUILDER
                .comment("Register Demo Widget")
                .define("register_demo", true);

        // defineInRange takes the default, then the minimum, then the maximum; here the default 0
        // sits at the lower bound of 0 to 100.
        DEMO_RANGE = BUILDER
                .comment("Demo Range (small int range)")
                .defineInRange("demo_range", 0, 0, 100);

        DEMO_GREETING = BUILDER
                .comment("Greeting message (string)")
                .define("demo_greeting", "Hello QtCraft API!");

        DEMO_FACTOR = BUILDER
                .comment("Demo factor (double)")
                .defineInRange("demo_factor", 1.0, 0.0, 10.0);

        DEMO_MODE = BUILDER
                .comment("Demo mode (enum)")
                .defineEnum("demo_mode", DemoMode.NORMAL);

        DEMO_BRIGHTNESS = BUILDER
                .comment("Demo brightness (double range)")
                .defineInRange("demo_brightness", 0.5, 0.0, 1.0);
        // Closes general; without it the advanced keys would nest inside general.
        BUILDER.pop();

        // 高级
        BUILDER.push("advanced");
        // Default 25565 lies inside the allowed 1024 to 65535.
        DEMO_SERVER_PORT = BUILDER
                .comment("Demo server port (large int range)")
                .defineInRange("demo_server_port", 25565, 1024, 65535);

        // The L literals select the long overload; 123456789 lies inside 0 to 9999999999.
        DEMO_SOME_LONG = BUILDER
                .comment("Demo long value")
                .defineInRange("demo_some_long", 123456789L, 0L, 9999999999L);
        BUILDER.pop();

        // ============ 主题配置：背景 ============
        BUILDER.push("theme");

        // Each theme default is read from QTheme at this moment. A change to QTheme made before
        // init() alters the written default; one made after it does not.
        THEME_BG_BUTTON = BUILDER.comment("Button background")
                .define("bg_button", toHex(QTheme.BG.fore));
        THEME_BG_BUTTON_HOVER = BUILDER.comment("Button hover background")
                .define("bg_button_hover", toHex(QTheme.BG.highlight));
        THEME_BG_BUTTON_PRESSED = BUILDER.comment("Button pressed background")
                .define("bg_button_pressed", toHex(QTheme.BG.pressed));
        THEME_BG_DARK = BUILDER.comment("Dark background (e.g. menu, panel)")
                .define("bg_dark", toHex(QTheme.BG.dark));
        THEME_BG_DISABLED = BUILDER.comment("Disabled widget background")
                .define("bg_disabled", toHex(QTheme.BG.disabled));
        THEME_BG_INPUT = BUILDER.comment("Input field background")
                .define("bg_input", toHex(QTheme.BG.input));
        THEME_BG_SCROLLBAR_TRACK = BUILDER.comment("Scrollbar track background")
                .define("bg_scrollbar_track", toHex(QTheme.BG.scrollBarTrack));
        THEME_BG_SELECTED = BUILDER.comment("Selected item background")
                .define("bg_selected", toHex(QTheme.BG.selected));
        THEME_BG_SURFACE = BUILDER.comment("Surface/panel background")
                .define("bg_surface", toHex(QTheme.BG.hover));
        THEME_BG_WINDOW = BUILDER.comment("Window/Page background (hex ARGB)")
                .define("bg_window", toHex(QTheme.BG.window));

        // 进度条
        THEME_PROGRESS_FILL = BUILDER.comment("Progress bar fill color")
                .define("progress_fill", toHex(QTheme.BG.progressFill));
        THEME_SLIDER_FILL = BUILDER.comment("Slider fill color")
                .define("slider_fill", toHex(QTheme.BG.sliderFill));

        // 边框
        THEME_BORDER_DISABLED = BUILDER.comment("Disabled border color")
                .define("border_disabled", toHex(QTheme.BORDER.disabled));
        THEME_BORDER_HOVER = BUILDER.comment("Hover border color")
                .define("border_hover", toHex(QTheme.BORDER.hover));
        THEME_BORDER_LIGHT = BUILDER.comment("Light border color")
                .define("border_light", toHex(QTheme.BORDER.light));
        THEME_BORDER_NORMAL = BUILDER.comment("Normal border color")
                .define("border_normal", toHex(QTheme.BORDER.normal));
        THEME_BORDER_PRESSED = BUILDER.comment("Pressed border color")
                .define("border_pressed", toHex(QTheme.BORDER.pressed));
        THEME_BORDER_SEPARATOR = BUILDER.comment("Separator line color")
                .define("border_separator", toHex(QTheme.BORDER.separator));

        // 文字
        THEME_SELECTED_TEXT = BUILDER.comment("Selection text color")
                .define("selected_text", toHex(QTheme.TEXT.selected));
        THEME_TEXT_DISABLED = BUILDER.comment("Disabled text color")
                .define("text_disabled", toHex(QTheme.TEXT.disabled));
        THEME_TEXT_PLACEHOLDER = BUILDER.comment("Placeholder text color")
                .define("text_placeholder", toHex(QTheme.TEXT.placeholder));
        THEME_TEXT_PRIMARY = BUILDER.comment("Primary text color")
                .define("text_primary", toHex(QTheme.TEXT.primary));
        THEME_TEXT_SECONDARY = BUILDER.comment("Secondary text color")
                .define("text_secondary", toHex(QTheme.TEXT.secondary));
        THEME_TEXT_TITLE = BUILDER.comment("Title/accent text color")
                .define("text_title", toHex(QTheme.TEXT.title));
        THEME_ACCENT = BUILDER.comment("Accent/highlight color")
                .define("accent", toHex(QTheme.TEXT.accent));

        // 特殊
        THEME_SPECIAL_ARROW = BUILDER.comment("Dropdown arrow color")
                .define("special_arrow", toHex(QTheme.SPECIAL.arrow));
        THEME_SPECIAL_CLOSE_HOVER = BUILDER.comment("Close button hover color")
                .define("special_close_hover", toHex(QTheme.SPECIAL.closeHover));
        THEME_SPECIAL_CURSOR = BUILDER.comment("Text cursor color")
                .define("special_cursor", toHex(QTheme.SPECIAL.cursor));
        THEME_SPECIAL_NEWLINE = BUILDER.comment("Newline indicator color")
                .define("special_newline", toHex(QTheme.SPECIAL.newline));

        // Closes theme, balancing the three push calls above before the spec is built.
        BUILDER.pop();

        // SPEC is assigned last, so on the first call a non-null SPEC means every handle above has
        // been set.
        SPEC = BUILDER.build();
        return SPEC;
    }
}
