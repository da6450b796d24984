/*
 * Checks and repairs text typed as a decimal number against an inclusive range and a limit on
 * digits after the point. validate returns Intermediate for partial text that could still become a
 * number, Invalid for other characters, too many fraction digits or values out of range, and
 * Acceptable otherwise. fixup turns blank or out-of-range text into a value within the range.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import java.math.BigDecimal;

public class QDoubleValidator extends QValidator {
    private double minimum = -Double.MAX_VALUE;
    private double maximum = Double.MAX_VALUE;
    /**
     * 1000 fraction digits leaves the limit practically unused until set.
     */
    private int decimals = 1000;

    public QDoubleValidator() {}

    public QDoubleValidator(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public QDoubleValidator(double minimum, double maximum, int decimals) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.decimals = decimals;
    }

    public double minimum() { return minimum; }
    public double maximum() { return maximum; }
    public int decimals() { return decimals; }

    public void setRange(double min, double max) {
        this.minimum = min;
        this.maximum = max;
    }

    public void setDecimals(int d) {
        // Clamped at 0, which rejects any digit after the point.
        this.decimals = Math.max(0, d);
    }

    @Override
    public State validate(String input) {
        if (input == null || input.isEmpty()) return State.Intermediate;

        boolean negative = input.startsWith("-");
        String s = negative ? input.substring(1) : input;
        // A lone sign, a point or "-." could still become a number, so they are Intermediate
        // rather than failing the parse below.
        if (s.isEmpty()) return State.Intermediate;
        if (s.equals(".")) return State.Intermediate;

        // Only digits with at most one point pass after the sign; "1e5", "+2" and "1.2.3" are
        // Invalid.
        if (!s.matches("\\d*\\.?\\d*")) return State.Invalid;

        int dot = s.indexOf('.');
        if (dot >= 0) {
            String frac = s.substring(dot + 1);
            // With decimals 2, "3.141" has fraction "141" of length 3 and is Invalid.
            if (frac.length() > decimals) return State.Invalid;
        }

        double val;
        try {
            // The sign is parsed too; "5." and ".5" give 5.0 and 0.5.
            val = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            return State.Invalid;
        }

        if (val < minimum) return State.Invalid;
        if (val > maximum) return State.Invalid;

        return State.Acceptable;
    }

    @Override
    public void fixup(StringBuilder input) {
        if (input == null || input.isEmpty()) return;
        String s = input.toString().trim();
        // A blank entry, a lone sign or a lone point becomes "0".
        if (s.isEmpty() || s.equals("-") || s.equals(".")) {
            input.setLength(0);
            input.append("0");
            return;
        }
        // In-range values stay as typed, and text that does not parse is left unchanged.
        try {
            double val = Double.parseDouble(s);
            // The limit is written in plain digits without trailing zeros, the form validate
            // takes: a maximum of 20 gives "20", not "20.0", and 1e-5 gives "0.00001".
            if (val < minimum) {
                input.replace(0, input.length(), BigDecimal.valueOf(minimum).stripTrailingZeros().toPlainString());
            } else if (val > maximum) {
                input.replace(0, input.length(), BigDecimal.valueOf(maximum).stripTrailingZeros().toPlainString());
            }
        } catch (NumberFormatException ignored) {}
    }
}
