package com.github.zenbetro.qtcraft_api.core.widget.input;

/**
 * Input validator.
 * <p>
 * Subclasses override {@link #validate(String)} to implement custom rules.
 * The optional {@link #fixup(StringBuilder)} method may correct the input in place.
 */
public abstract class QValidator {

    /**
     * Describes the acceptability of input.
     */
    public enum State {
        /** The input is definitely invalid. */
        Invalid,
        /** The input is a valid intermediate state (e.g. partial typing). */
        Intermediate,
        /** The input is fully acceptable. */
        Acceptable
    }

    /**
     * Validates the given input string.
     *
     * @param input the current text
     * @return the acceptability state
     */
    public abstract State validate(String input);

    /**
     * Attempts to fix up the input so that it becomes acceptable.
     * Implementations should modify the StringBuilder in place.
     * Default implementation does nothing.
     *
     * @param input the current text as a mutable builder
     */
    public void fixup(StringBuilder input) {
    }
}
