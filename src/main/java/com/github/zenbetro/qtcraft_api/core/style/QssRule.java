/*
 * Pairs one or more alternative selectors with the declarations they share; a widget receives the
 * declarations when any one selector matches, and QssStyleSheet applies rules in list order.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import java.util.List;

/**
 * 一条 QSS 规则 = 多个选择器列表 + 声明块
 * 例: {@code QPushButton, QCheckBox { background: red; color: white; }}
 */
public class QssRule {
    private final List<QssSelector> selectors;
    private final List<QssDeclaration> declarations;

    /**
     * Used for single-selector rules such as parsed variables; the list built here cannot be
     * modified.
     */
    public QssRule(QssSelector selector, List<QssDeclaration> declarations) {
        this.selectors = List.of(selector);
        this.declarations = declarations;
    }

    public QssRule(List<QssSelector> selectors, List<QssDeclaration> declarations) {
        this.selectors = selectors;
        this.declarations = declarations;
    }

    public List<QssSelector> selectors() { return selectors; }
    /**
     * Returns only the first selector; the style sheet uses it to recognise variable rules.
     */
    public QssSelector selector() { return selectors.isEmpty() ? null : selectors.get(0); }
    public List<QssDeclaration> declarations() { return declarations; }

    @Override
    public String toString() {
        return selectors + " { " + declarations + " }";
    }
}
