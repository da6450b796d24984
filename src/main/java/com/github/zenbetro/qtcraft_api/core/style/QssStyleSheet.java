/*
 * Stores the parsed rules, collects the sheet's `--name` variables from its universal-selector
 * rules at construction, and computes a widget's style on request. merge walks the rules in order
 * and tests each selector against the widget. It resolves var() references against the theme
 * variables plus the sheet's own, then writes the declarations into a QssStyle map, where later
 * rules overwrite earlier ones. QssStyle reads typed values back out, including colors and widths
 * taken from shorthand strings and lists of transitions. The theme variables live in one static
 * map shared by every sheet.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QSS 样式表 — 持有一组 QSS 规则，支持 merge 计算最终样式。
 *
 * <h3>变量与选择器匹配</h3>
 * <ul>
 *   <li>QSS 变量 ({@code var(--name)}) 在 constructor 中自动提取，
 *       merge 时自动展开（含 QTheme 内置变量：--theme-bg, --theme-text 等）</li>
 *   <li>后代选择器 ({@code QDialog QPushButton{...}}) 和子选择器 ({@code QDialog > QPushButton{...}})
 *       自动作用于所有匹配的子控件（沿祖先链向上匹配）</li>
 *   <li>merge 时对所有 declarations 的 value 先 resolve 变量再存储</li>
 * </ul>
 */
public class QssStyleSheet {

    /**
     * Kept in parse order; merge relies on that order when one rule overrides another.
     */
    private final List<QssRule> rules;
    /**
     * Filled only in the constructor, keyed by lower-case names such as `--accent`.
     */
    private final Map<String, QssValue> variables = new HashMap<>();

    public QssStyleSheet(List<QssRule> rules) {
        this.rules = rules != null ? rules : List.of();
        // 提取变量定义（--name 属性在 * 通用选择器下）
        for (var rule : this.rules) {
            // Only the first selector of each rule is checked, and it must be a bare `*` with no
            // state and no id.
            var sel = rule.selector();
            if (sel != null && "*".equals(sel.typeName()) && sel.pseudoState() == null && sel.id() == null) {
                for (var decl : rule.declarations()) {
                    if (decl.property().startsWith("--")) {
                        variables.put(decl.property(), decl.value());
                    }
                }
            }
        }
    }

    public static QssStyleSheet parse(String qss) {
        return QssParser.parse(qss);
    }

    // QTheme 全局变量 — 类加载时载入，可通过 refreshThemeVariables 刷新
    private static final Map<String, QssValue> SHARED_THEME_VARS = new HashMap<>();
    static {
        // The map is declared above this block, so it already exists when the block fills it;
        // putting the block first would make this call see a null map.
        refreshThemeVariables();
    }

    /** 刷新 QTheme 全局变量 */
    public static void refreshThemeVariables() {
        // Overwrites the seven theme keys with the current QTheme colors; sheets see the new
        // values at their next merge, because merge copies this map on every call.
        SHARED_THEME_VARS.put("--theme-bg", QssValue.ofColor(QTheme.BG.dark));
        SHARED_THEME_VARS.put("--theme-bg-input", QssValue.ofColor(QTheme.BG.input));
        SHARED_THEME_VARS.put("--theme-bg-hover", QssValue.ofColor(QTheme.BG.hover));
        SHARED_THEME_VARS.put("--theme-bg-selected", QssValue.ofColor(QTheme.BG.selected));
        SHARED_THEME_VARS.put("--theme-text", QssValue.ofColor(QTheme.TEXT.primary));
        SHARED_THEME_VARS.put("--theme-text-secondary", QssValue.ofColor(QTheme.TEXT.secondary));
        SHARED_THEME_VARS.put("--theme-border", QssValue.ofColor(QTheme.BORDER.normal));
    }

    /** 该样式表定义的 QSS 变量（不含全局主题变量） */
    public Map<String, QssValue> variables() {
        // Returns the live map rather than a copy, so changes made through it affect later merges.
        return variables;
    }

    /**
     * 计算指定控件和伪状态下的最终样式属性集合。
     * <p>
     * 存在变量时，var() 引用在返回前被 resolve 为具体值，无法解析的声明被跳过。
     * <p>
     * 选择器匹配规则：
     * <ul>
     *   <li>{@code *} 通用选择器匹配所有控件</li>
     *   <li>{@code QPushButton#id} ID 选择器匹配特定 objectName</li>
     *   <li>{@code QPushButton:hover} 伪状态选择器</li>
     *   <li>{@code QDialog QPushButton} 后代选择器（沿父链匹配）</li>
     *   <li>{@code QDialog > QPushButton} 子选择器（直接父子）</li>
     * </ul>
     */
    public QssStyle merge(QWidget widget, String pseudoState) {
        // Properties are applied in rule order, so the last matching rule wins whatever the
        // selector: with `QPushButton { color: red; } * { color: blue; }` a button gets blue.
        QssStyle style = new QssStyle();

        if (SHARED_THEME_VARS.isEmpty() && variables.isEmpty()) {
            // 无变量：直接匹配
            for (var rule : rules) {
                for (var sel : rule.selectors()) {
                    if (sel.matchesWidget(widget, pseudoState)) {
                        for (var decl : rule.declarations()) {
                            style.set(decl.property(), decl.value());
                        }
                        // One matching selector is enough; the break stops a rule with several
                        // matching selectors from applying its declarations twice.
                        break;
                    }
                }
            }
        } else {
            // 有变量：合并 QTheme 全局变量 + 样式表内变量，逐声明解析
            Map<String, QssValue> allVars = new HashMap<>(SHARED_THEME_VARS);
            // Sheet variables are added after the theme ones, so a sheet that defines `--theme-bg`
            // overrides the theme color for its own rules.
            allVars.putAll(variables);
            for (var rule : rules) {
                for (var sel : rule.selectors()) {
                    if (sel.matchesWidget(widget, pseudoState)) {
                        for (var decl : rule.declarations()) {
                            // A declaration whose value resolves to null is skipped, which leaves
                            // any value set earlier for that property in place.
                            var val = decl.value().resolve(allVars);
                            if (val != null) {
                                style.set(decl.property(), val);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return style;
    }

    /** 最终计算后的样式属性值容器 */
    public static class QssStyle {
        /**
         * Keys are the lower-case property names written by the parser; each property keeps only
         * the last value set for it.
         */
        private final Map<String, QssValue> props = new HashMap<>();

        /**
         * 从另一个 QssStyle 合并属性（后者覆盖同名属性）。
         */
        public void mergeFrom(QssStyle other) {
            // Every entry of other overwrites the same key here, e.g. when a hover style is laid
            // over a base style.
            props.putAll(other.props);
        }

        public void set(String property, QssValue value) {
            props.put(property, value);
        }

        public QssValue get(String property) {
            return props.get(property);
        }

        // ---- 便捷访问 ----

        public QColor backgroundColor() {
            var v = get("background-color");
            return v != null ? v.toColor() : null;
        }

        public QColor color() {
            var v = get("color");
            return v != null ? v.toColor() : null;
        }

        public QColor borderColor() {
            // 优先取 border-color, 其次从 border 简写中提取
            var v = get("border-color");
            // border-color wins over the shorthand; for `border: 1px solid #098570` the color
            // comes from the last '#' or rgb token.
            if (v != null) return v.toColor();
            v = get("border");
            return v != null ? parseBorderColor(v.toString()) : null;
        }

        public float borderWidth() {
            var v = get("border-width");
            // An explicit border-width wins over the shorthand; `border: 1px solid #fff` gives
            // 1.0, and no border property at all gives 0.
            if (v != null) return v.toInt();
            v = get("border");
            if (v != null) return parseBorderWidth(v.toString());
            return 0;
        }

        public int borderRadius() {
            var v = get("border-radius");
            return v != null ? v.toInt() : 0;
        }

        public int padding() {
            var v = get("padding");
            return v != null ? v.toInt() : 0;
        }

        /** 背景图片路径（QSS: background-image: url(path)） */
        public String backgroundImage() {
            var v = get("background-image");
            return v != null ? extractUrl(v.toString()) : null;
        }

        /** 背景图片平铺方式（QSS: background-repeat） */
        public String backgroundRepeat() {
            var v = get("background-repeat");
            // Defaults to "repeat" when unset; otherwise the value is passed on as text.
            return v != null ? v.toString() : "repeat";
        }

        /** 背景图片定位（QSS: background-position） */
        public String backgroundPosition() {
            var v = get("background-position");
            // Defaults to "center" when unset.
            return v != null ? v.toString() : "center";
        }

        /** 边框装饰图片路径（QSS: border-image: url(path)） */
        public String borderImage() {
            var v = get("border-image");
            return v != null ? extractUrl(v.toString()) : null;
        }

        /** 透明度（QSS: opacity，默认 1.0） */
        public float opacity() {
            var v = get("opacity");
            if (v != null) {
                // A missing or non-numeric opacity gives 1.0, fully opaque; the value is not
                // clamped here.
                try { return Float.parseFloat(v.toString()); } catch (NumberFormatException e) {}
            }
            return 1.0f;
        }

        /** 阴影颜色（QSS: box-shadow 颜色部分） */
        public QColor boxShadowColor() {
            var v = get("box-shadow");
            if (v == null) return null;
            // 简单提取颜色值（最后一个颜色）；括号内的空格不拆分，rgb(1, 2, 3) 保持完整
            String raw = v.toString();
            // Scans from the right so that the last color token is used, e.g. `0 0 8px rgb(0, 0,
            // 0)` gives black.
            String[] parts = raw.split(" (?![^(]*\\))");
            for (int i = parts.length - 1; i >= 0; i--) {
                String p = parts[i].trim();
                if (p.startsWith("#") || p.startsWith("rgb")) {
                    return QssParser.parseColor(p);
                }
            }
            return null;
        }

        /** 阴影模糊半径（QSS: box-shadow 模糊部分） */
        public int boxShadowBlur() {
            var v = get("box-shadow");
            if (v == null) return 0;
            String raw = v.toString();
            // 取第三个长度值（x 偏移、y 偏移之后的模糊半径）
            String[] parts = raw.split(" ");
            int lengths = 0;
            for (String p : parts) {
                p = p.trim();
                // A bare 0 is a length too, as in '0 0 8px #000'.
                if ((p.endsWith("px") || p.equals("0")) && ++lengths == 3) {
                    // Only whole-pixel tokens count.
                    try { return Integer.parseInt(p.replace("px", "")); } catch (NumberFormatException e) {}
                }
            }
            // 4 when box-shadow gives no whole-pixel blur radius.
            return 4; // 默认模糊
        }

        /** 提取 url(...) 中的路径 */
        private String extractUrl(String raw) {
            // `url( images/bg.png )` gives `images/bg.png`; text without url() is returned as
            // given.
            if (raw == null) return null;
            raw = raw.trim();
            if (raw.startsWith("url(") && raw.endsWith(")")) {
                return raw.substring(4, raw.length() - 1).trim();
            }
            return raw;
        }

        /** 从 "Npx solid #HEX" 中提取颜色部分 */
        private QColor parseBorderColor(String borderValue) {
            // border 格式: "1px solid #098570"；括号内的空格不拆分，rgb(1, 2, 3) 保持完整
            String[] parts = borderValue.split(" (?![^(]*\\))");
            for (int i = parts.length - 1; i >= 0; i--) {
                String p = parts[i].trim();
                if (p.startsWith("#") || p.startsWith("rgb")) {
                    return QssParser.parseColor(p);
                }
            }
            return null;
        }

        /** 从 "Npx solid ..." 中提取宽度部分 */
        private float parseBorderWidth(String borderValue) {
            // Takes the first token ending in px, e.g. 1 from `1px solid #fff`; if that token is
            // not a number, or there is no px token, the result is 0.
            String[] parts = borderValue.split(" ");
            try {
                for (String p : parts) {
                    p = p.trim();
                    if (p.endsWith("px")) {
                        return Float.parseFloat(p.substring(0, p.length() - 2));
                    }
                }
                return 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        // ==================== 过渡样式 ====================

        /**
         * 解析 transition 属性。
         * <p>
         * 属性名按 QSS 原样（kebab-case，如 background-color）存入 QssTransition。
         */
        public List<QssTransition> transitions() {
            var v = get("transition");
            // Without a transition property the result is an empty list that cannot be modified.
            if (v == null) return List.of();
            return parseTransitions(v.toString());
        }

        /** 将 transition 原始字符串解析为 QssTransition 列表 */
        private static List<QssTransition> parseTransitions(String raw) {
            var result = new ArrayList<QssTransition>();
            if (raw == null || raw.isBlank()) return result;
            // 逗号分隔多个 transition
            String[] parts = raw.split(",");
            // `background-color 200ms ease-in, color 0.5s` gives (background-color, 200, InQuad)
            // and (color, 500, OutQuad, from the "ease" default).
            for (String part : parts) {
                String[] tokens = part.trim().split(" +");
                // A part with a property name but no duration is dropped.
                if (tokens.length >= 2) {
                    String prop = tokens[0]; // 保留原始属性名（kebab-case）
                    int duration = parseDuration(tokens[1]);
                    QEasingCurve.Type easing = parseEasing(tokens.length > 2 ? tokens[2] : "ease");
                    result.add(new QssTransition(prop, duration, easing));
                }
            }
            return result;
        }

        private static int parseDuration(String s) {
            // "ms" is tested before "s" because every "ms" value also ends in "s"; `150ms` gives
            // 150, `0.5s` gives 500, a bare `250` gives 250, and anything unreadable gives 200.
            s = s.trim().toLowerCase();
            if (s.endsWith("ms")) {
                try { return Integer.parseInt(s.substring(0, s.length() - 2)); } catch (NumberFormatException e) {}
            }
            if (s.endsWith("s")) {
                try { return (int)(Double.parseDouble(s.substring(0, s.length() - 1)) * 1000); } catch (NumberFormatException e) {}
            }
            try { return Integer.parseInt(s); } catch (NumberFormatException e) {}
            return 200;
        }

        private static QEasingCurve.Type parseEasing(String s) {
            // Unknown names fall back to Linear, while a transition with no easing arrives here as
            // "ease" and maps to OutQuad.
            return switch (s.trim().toLowerCase()) {
                case "linear"         -> QEasingCurve.Type.Linear;
                case "ease-in"        -> QEasingCurve.Type.InQuad;
                case "ease-out"       -> QEasingCurve.Type.OutQuad;
                case "ease-in-out"    -> QEasingCurve.Type.InOutQuad;
                case "ease"           -> QEasingCurve.Type.OutQuad; // QSS ease ≈ out-quad
                default -> QEasingCurve.Type.Linear;
            };
        }
    }
}
