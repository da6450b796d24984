/*
 * Checks and repairs text typed as a whole number within an inclusive int range: validate returns
 * Intermediate for empty text or a lone minus, Invalid for other characters or values out of
 * range, and Acceptable otherwise, and fixup fills in or clamps the text.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

public class QIntValidator extends QValidator {
    private int minimum = Integer.MIN_VALUE;
    private int maximum = Integer.MAX_VALUE;

    public QIntValidator() {}

    public QIntValidator(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public int minimum() { return minimum; }
    public int maximum() { return maximum; }

    public void setRange(int min, int max) {
        this.minimum = min;
        this.maximum = max;
    }

    @Override
    public State validate(String input) {
        if (input == null || input.isEmpty()) return State.Intermediate;

        boolean negative = input.startsWith("-");
        String digits = negative ? input.substring(1) : input;

        if (digits.isEmpty()) return State.Intermediate;

        // Only a leading minus is allowed; "+5" and " 5" fail here.
        if (!digits.matches("\\d*")) return State.Invalid;

        long val;
        try {
            // Parsing as long lets "3000000000" reach the bound check and fail there; anything
            // past the long range is Invalid through the exception.
            val = Long.parseLong(input);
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
        if (s.isEmpty() || s.equals("-")) {
            input.setLength(0);
            // With range 10..20 this gives "10"; with -5..5 it gives "0".
            input.append(minimum > 0 ? minimum : 0);
            return;
        }
        try {
            // The text is trimmed first; values outside the int range or text with other
            // characters throw and stay as typed.
            int val = Integer.parseInt(s);
            if (val < minimum) {
                input.replace(0, input.length(), String.valueOf(minimum));
            } else if (val > maximum) {
                input.replace(0, input.length(), String.valueOf(maximum));
            }
        } catch (NumberFormatException ignored) {}
    }
}
