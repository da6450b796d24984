/*
 * Tagged style value: a Type tag and an untyped payload, built only through the static factories.
 * The accessors convert the payload to a colour or an int and fall back when it has another type.
 * A variable reference stores only a name, which resolve() looks up in a map the caller supplies.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import com.github.zenbetro.qtcraft_api.core.painting.QColor;

import java.util.Map;

public class QssValue {

    public enum Type {
        Color, Number, Pixels, String, Keyword, Variable
    }

    private final Type type;
    private final Object value;

    private QssValue(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Type type() { return type; }
    public Object value() { return value; }

    public QColor toColor() {
        // Returns null instead of throwing when the payload is not a QColor, for example for a
        // Pixels or Keyword value.
        if (value instanceof QColor c) return c;
        return null;
    }

    public int toInt() {
        // Number and Pixels payloads are boxed Integers, so both return their int; any other
        // payload gives 0.
        if (value instanceof Number n) return n.intValue();
        return 0;
    }

    // === Variable support ===

    public boolean isVariable() {
        return type == Type.Variable;
    }

    public String variableName() {
        // For a Variable the payload is the name given to ofVariable; a null payload gives an
        // empty name.
        return value != null ? value.toString() : "";
    }

    /**
     * If this is a variable reference, resolve it against the given map.
     * Returns the resolved value, or this (unresolved reference) if not found.
     */
    public QssValue resolve(Map<String, QssValue> variables) {
        // Resolves one level only: if the map entry is itself a Variable, that reference comes
        // back unresolved. A null map or a missing name returns this.
        if (type == Type.Variable && variables != null) {
            QssValue resolved = variables.get(variableName());
            if (resolved != null) return resolved;
        }
        return this;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "null";
    }

    public static QssValue ofColor(QColor c) { return new QssValue(Type.Color, c); }
    public static QssValue ofNumber(int n) { return new QssValue(Type.Number, n); }
    public static QssValue ofPixels(int px) { return new QssValue(Type.Pixels, px); }
    public static QssValue ofString(String s) { return new QssValue(Type.String, s); }
    public static QssValue ofKeyword(String k) { return new QssValue(Type.Keyword, k); }
    public static QssValue ofVariable(String varName) { return new QssValue(Type.Variable, varName); }
}
