/*
 * An immutable keyboard event whose type is chosen by the caller, so this one class can serve more
 * than one key event type. The key code, character and modifier value are stored and returned
 * unchanged.
 */
package com.github.zenbetro.qtcraft_api.core.events;

/**
 * 键盘事件。
 */
public class QKeyEvent extends QEvent {
    private final int keyCode;
    private final char keyChar;
    private final int modifiers;

    public QKeyEvent(Type type, int keyCode, char keyChar, int modifiers) {
        super(type);
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.modifiers = modifiers;
    }

    public int keyCode() {
        return keyCode;
    }

    public char keyChar() {
        return keyChar;
    }

    public int modifiers() {
        return modifiers;
    }
}
