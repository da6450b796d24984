/*
 * Holds one parsed property name and its value as produced by the parser; toString writes the pair
 * back as `property: value;`.
 */
package com.github.zenbetro.qtcraft_api.core.style;

/**
 * 一条 QSS 属性声明: property: value
 */
public class QssDeclaration {
    private final String property;
    private final QssValue value;

    public QssDeclaration(String property, QssValue value) {
        this.property = property;
        this.value = value;
    }

    public String property() { return property; }
    public QssValue value() { return value; }

    @Override
    public String toString() {
        return property + ": " + value + ";";
    }
}
