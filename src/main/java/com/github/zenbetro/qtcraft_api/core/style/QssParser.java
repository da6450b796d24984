/*
 * Turns a QSS string into a QssStyleSheet in one forward pass, using a cursor over the input that
 * every helper moves ahead. The top-level loop either hands `--name: value` text to the variable
 * reader, which wraps each variable in its own universal-selector rule, or reads a selector list
 * followed by a declaration block. Each declaration value is classified by parseValue. parseColor
 * is also public, so the style accessors can reuse it for colors found inside shorthand values.
 * Malformed text is skipped, not reported, so the result holds only the rules that parsed.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import com.github.zenbetro.qtcraft_api.core.painting.QColor;

import java.util.ArrayList;
import java.util.List;

/**
 * QSS 语法解析器，支持:
 * <ul>
 *   <li>标签选择器: {@code QPushButton { ... }}</li>
 *   <li>伪状态选择器: {@code QPushButton:hover { ... }}</li>
 *   <li>ID 选择器: {@code QPushButton#submitBtn { ... }}</li>
 *   <li>通用选择器: {@code * { ... }}</li>
 *   <li>十六进制颜色: {@code #RRGGBB}, {@code #AARRGGBB}, {@code #RGB}</li>
 *   <li>rgb()/rgba() 颜色</li>
 *   <li>像素长度: {@code 10px}</li>
 * </ul>
 */
public class QssParser {

    private final String input;
    /**
     * Index of the next unread character; it only moves forward and is never reset, so each parser
     * instance reads its input once.
     */
    private int pos;

    public QssParser(String input) {
        this.input = input != null ? input : "";
    }

    /** 解析 QSS 样式表 */
    public static QssStyleSheet parse(String qss) {
        return new QssParser(qss).parseStyleSheet();
    }

    // ==================== 底层工具 ====================

    private char peek() {
        // Returns '\0' past the end so lookahead comparisons never throw; advance does throw
        // there, so callers test hasMore before calling it.
        return pos < input.length() ? input.charAt(pos) : '\0';
    }

    private char advance() {
        return input.charAt(pos++);
    }

    private boolean hasMore() {
        return pos < input.length();
    }

    private void skipWhitespace() {
        while (hasMore() && Character.isWhitespace(peek())) advance();
    }

    // ==================== 顶层解析 ====================

    private QssStyleSheet parseStyleSheet() {
        var rules = new ArrayList<QssRule>();
        int safety = 0;
        // The counter caps the top-level loop at 10000 passes, each handling one rule, one
        // variable or one skipped character, whatever input remains.
        while (hasMore() && safety < 10000) {
            safety++;
            skipWhitespace();
            if (!hasMore()) break;

            // 变量声明: --name: value;
            if (peek() == '-' && pos + 1 < input.length() && input.charAt(pos + 1) == '-') {
                parseVariableDeclaration(rules);
                continue;
            }

            // 跳过无法作为选择器开头的字符
            if (!Character.isLetter(peek()) && peek() != '*'
                    && peek() != '#' && peek() != '>') {
                advance();
                continue;
            }

            var selectors = parseSelectorList();
            if (selectors.isEmpty()) {
                // 跳过到下一个 ; 或 }
                while (hasMore() && peek() != ';' && peek() != '}') advance();
                if (peek() == ';') advance();
                continue;
            }

            skipWhitespace();
            // Only a selector list followed by '{' becomes a rule; otherwise text up to the next
            // ';' or '}' is discarded, and a stopping '}' is left for the stray-character branch.
            if (peek() == '{') {
                var decls = parseDeclarationBlock();
                rules.add(new QssRule(selectors, decls));
            } else {
                while (hasMore() && peek() != ';' && peek() != '}') advance();
                if (peek() == ';') advance();
            }
        }
        return new QssStyleSheet(rules);
    }

    // ==================== 选择器 ====================

    private List<QssSelector> parseSelectorList() {
        var result = new ArrayList<QssSelector>();
        // One selector is always added before any comma is seen, so the returned list is never
        // empty; commas separate alternatives, as in `QPushButton, QCheckBox`.
        result.add(parseSingleSelector());

        while (hasMore()) {
            skipWhitespace();
            if (peek() != ',') break;
            advance();
            skipWhitespace();
            result.add(parseSingleSelector());
        }
        return result;
    }

    /**
     * Reads compounds one after another (type name, then an optional #id, then an optional :state,
     * in that order) and links each to the one before it. Returns the rightmost compound, which
     * carries the ancestor chain, or a universal selector when nothing readable is found.
     */
    private QssSelector parseSingleSelector() {
        QssSelector last = null;
        QssSelector.Combinator pendingCombinator = null;

        while (hasMore()) {
            skipWhitespace();

            if (!Character.isLetter(peek()) && peek() != '*' && peek() != '#') {
                break;
            }

            StringBuilder name = new StringBuilder();
            String pseudoState = null;
            String id = null;

            if (peek() == '*') {
                name.append(advance());
            } else if (Character.isLetter(peek())) {
                while (hasMore() && (Character.isLetterOrDigit(peek()) || peek() == '_')) {
                    name.append(advance());
                }
            }

            if (peek() == '#') {
                advance();
                var sb = new StringBuilder();
                // An id runs over letters, digits, '_' and '-'.
                while (hasMore() && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '-')) {
                    sb.append(advance());
                }
                id = sb.toString();
            }

            // The state is read after the id, so `QPushButton#ok:hover` keeps both, while
            // `QPushButton:hover#ok` reads `#ok` as a separate descendant compound of type "*".
            if (peek() == ':') {
                advance();
                var sb = new StringBuilder();
                while (hasMore() && Character.isLetter(peek())) {
                    sb.append(advance());
                }
                pseudoState = sb.toString();
            }

            // A bare id such as `#submitBtn` gets type "*", so it matches a widget of any class
            // with that object name.
            if (name.isEmpty()) name.append("*");
            var sel = new QssSelector(name.toString(), pseudoState, id);

            if (last != null && pendingCombinator != null) {
                sel.setParentSelector(last, pendingCombinator);
            }

            last = sel;
            pendingCombinator = null;

            // Whitespace followed by another compound means descendant, '>' means child, and
            // anything else (',', '{' or end of input) ends this selector.
            skipWhitespace();
            if (peek() == '>') {
                advance();
                pendingCombinator = QssSelector.Combinator.CHILD;
            } else if (Character.isLetter(peek()) || peek() == '*' || peek() == '#') {
                pendingCombinator = QssSelector.Combinator.DESCENDANT;
            } else {
                break;
            }
        }

        return last != null ? last : new QssSelector("*");
    }

    // ==================== 声明块 ====================

    private List<QssDeclaration> parseDeclarationBlock() {
        // Expects the cursor on '{' and consumes input through the closing '}'; declarations that
        // fail to parse are left out, and an unclosed block ends at the end of the input.
        var decls = new ArrayList<QssDeclaration>();
        if (peek() != '{') return decls;
        advance();

        while (hasMore()) {
            skipWhitespace();
            if (peek() == '}') { advance(); break; }
            if (peek() == '\0') break;

            var decl = parseDeclaration();
            if (decl != null) decls.add(decl);
            skipWhitespace();
            if (peek() == ';') advance();
        }
        return decls;
    }

    /**
     * Reads `name: value` up to a ';' or '}' without consuming it. Returns null when no ':' comes
     * before that terminator, or when the value cannot be classified.
     */
    private QssDeclaration parseDeclaration() {
        skipWhitespace();

        // 属性名（直到 :）
        var prop = new StringBuilder();
        while (hasMore() && peek() != ':' && peek() != '}' && peek() != ';') {
            prop.append(advance());
        }
        if (peek() != ':') return null;
        advance();
        skipWhitespace();

        // 值（到 ; 或 }）
        int start = pos;
        while (hasMore() && peek() != ';' && peek() != '}') {
            advance();
        }
        // Inner spaces are kept, so a shorthand such as `1px solid #098570` reaches parseValue
        // whole.
        String rawValue = input.substring(start, pos).trim();

        // Names are trimmed and lower-cased, e.g. ` Background-Color ` becomes `background-color`,
        // so QssStyle lookups use lower-case keys.
        String propName = prop.toString().trim().toLowerCase();
        var val = parseValue(propName, rawValue);
        if (val == null) return null;
        return new QssDeclaration(propName, val);
    }

    /**
     * Tries the forms in order: a var() reference, a color starting with '#' or "rgb", a named
     * color, an integer with "px", a plain integer, and finally a keyword holding the raw text. So
     * `10px` gives pixels 10, `12` gives a number, `solid` gives a keyword, and `1px solid #fff`
     * gives a keyword because it fits none of the earlier forms.
     */
    private QssValue parseValue(String property, String raw) {
        if (raw.isEmpty()) return null;

        // var(--name) 引用
        if (raw.startsWith("var(") && raw.endsWith(")")) {
            // `var(--accent)` yields the name `--accent`; the reference stays unresolved until
            // QssStyleSheet.merge.
            String varName = raw.substring(4, raw.length() - 1).trim();
            return QssValue.ofVariable(varName);
        }

        // 颜色值 (#hex, rgb(), rgba)
        if (raw.startsWith("#") || raw.startsWith("rgb")) {
            var c = parseColor(raw);
            // A value that starts like a color but does not parse gives null, which drops the
            // whole declaration.
            return c != null ? QssValue.ofColor(c) : null;
        }

        // 颜色名称
        var named = namedColor(raw.toLowerCase());
        if (named != null) return QssValue.ofColor(named);

        // px 值
        if (raw.endsWith("px")) {
            try {
                // `abcpx` ends in px but is not an integer, so it is dropped rather than kept as a
                // keyword.
                int n = Integer.parseInt(raw.substring(0, raw.length() - 2).trim());
                return QssValue.ofPixels(n);
            } catch (NumberFormatException e) { return null; }
        }

        // 纯数值
        try {
            return QssValue.ofNumber(Integer.parseInt(raw));
        } catch (NumberFormatException e) {}

        // 关键字
        return QssValue.ofKeyword(raw);
    }

    // ==================== 变量定义 ====================

    /** 检测属性名是否是 QSS 变量定义（以 -- 开头） */
    public static boolean isVariableDeclaration(String property) {
        return property.startsWith("--");
    }

    /**
     * Called with the cursor on "--"; it reads the name up to ':' and the value up to ';' or '}',
     * as in `--accent: #ff0000;`. The variable becomes its own `* { --accent: ... }` rule, which
     * the QssStyleSheet constructor later collects into its variable map.
     */
    private void parseVariableDeclaration(List<QssRule> rules) {
        var name = new StringBuilder();
        while (hasMore() && peek() != ':' && peek() != ';' && peek() != '}') {
            name.append(advance());
        }
        // Without a ':', the text through the next ';' is discarded.
        if (peek() != ':') {
            while (hasMore() && peek() != ';') advance();
            if (peek() == ';') advance();
            return;
        }
        advance();
        skipWhitespace();

        int start = pos;
        while (hasMore() && peek() != ';' && peek() != '}') {
            advance();
        }
        String rawValue = input.substring(start, pos).trim();
        // A closing '}' is not consumed here; the stray-character branch of the top-level loop
        // drops it.
        if (peek() == ';') advance();

        String propName = name.toString().trim().toLowerCase();
        // Uses the same classifier as declarations, so a variable may hold a var() reference, a
        // color, pixels or a keyword; an empty value adds no rule.
        var val = parseValue(propName, rawValue);
        if (val != null) {
            var star = new QssSelector("*");
            var decl = new QssDeclaration(propName, val);
            rules.add(new QssRule(star, List.of(decl)));
        }
    }

    // ==================== 颜色解析 ====================

    public static QColor parseColor(String raw) {
        // Accepts #RGB, #RRGGBB, #AARRGGBB, rgb(r,g,b) and rgba(r,g,b,a), and passes alpha to
        // QColor first. Any other form, or a number that fails to parse, gives null.
        raw = raw.trim();
        try {
            // #RRGGBB / #RGB / #AARRGGBB
            if (raw.startsWith("#")) {
                raw = raw.substring(1);
                // Each short digit is doubled: `#f80` becomes ff, 88, 00, which is red 255, green
                // 136, blue 0, fully opaque.
                if (raw.length() == 3) {
                    int r = Integer.parseInt(raw.substring(0, 1).repeat(2), 16);
                    int g = Integer.parseInt(raw.substring(1, 2).repeat(2), 16);
                    int b = Integer.parseInt(raw.substring(2, 3).repeat(2), 16);
                    return new QColor(255, r, g, b);
                } else if (raw.length() == 6) {
                    int rgb = Integer.parseInt(raw, 16);
                    // `#098570` gives red 0x09 = 9, green 0x85 = 133 and blue 0x70 = 112.
                    return new QColor(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
                } else if (raw.length() == 8) {
                    // A long is used because eight hex digits such as `FF000000` exceed
                    // Integer.MAX_VALUE, which would make Integer.parseInt throw.
                    long argb = Long.parseLong(raw, 16);
                    return new QColor((int)((argb >> 24) & 0xFF), (int)((argb >> 16) & 0xFF),
                            (int)((argb >> 8) & 0xFF), (int)(argb & 0xFF));
                }
            }

            // rgba(r,g,b,a)
            if (raw.startsWith("rgba(") && raw.endsWith(")")) {
                // Alpha goes through parse255 like the channels, so it must be an integer or a
                // percentage; with `rgba(0,0,0,0.5)` parsing fails and null is returned.
                var parts = raw.substring(5, raw.length() - 1).split(",");
                if (parts.length == 4) {
                    return new QColor(parse255(parts[3]), parse255(parts[0]),
                            parse255(parts[1]), parse255(parts[2]));
                }
            }

            // rgb(r,g,b)
            if (raw.startsWith("rgb(") && raw.endsWith(")")) {
                var parts = raw.substring(4, raw.length() - 1).split(",");
                if (parts.length == 3) {
                    return new QColor(255, parse255(parts[0]), parse255(parts[1]), parse255(parts[2]));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * An integer passes through as written; a percentage is scaled by 2.55 and truncated, so `50%`
     * gives 127.
     */
    private static int parse255(String s) {
        s = s.trim();
        if (s.endsWith("%")) {
            return (int)(Double.parseDouble(s.substring(0, s.length() - 1)) * 2.55);
        }
        return Integer.parseInt(s);
    }

    /**
     * Only these ten colors, with both gray and grey spellings, are recognised; any other name
     * gives null and falls through to the remaining value forms.
     */
    private static QColor namedColor(String name) {
        return switch (name) {
            case "white" -> QColor.WHITE;
            case "black" -> QColor.BLACK;
            case "red" -> QColor.RED;
            case "green" -> QColor.GREEN;
            case "blue" -> QColor.BLUE;
            case "yellow" -> QColor.YELLOW;
            case "gray", "grey" -> QColor.GRAY;
            case "darkgray", "darkgrey" -> QColor.DARK_GRAY;
            case "lightgray", "lightgrey" -> QColor.LIGHT_GRAY;
            case "transparent" -> QColor.TRANSPARENT;
            default -> null;
        };
    }
}
