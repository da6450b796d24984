/*
 * An event for focus changes that records whether focus was gained or lost, and derives its event
 * type from that direction.
 */
package com.github.zenbetro.qtcraft_api.core.events;

/**
 * 焦点事件。
 * 包括获取焦点（FocusIn）和失去焦点（FocusOut）。
 */
public class QFocusEvent extends QEvent {
    public enum FocusType {
        Gained, Lost
    }

    private final FocusType focusType;

    public QFocusEvent(FocusType focusType) {
        // Gained maps to FocusIn and every other value maps to FocusOut. A null focusType
        // therefore becomes FocusOut, while both gotFocus and lostFocus return false.
        super(focusType == FocusType.Gained ? Type.FocusIn : Type.FocusOut);
        this.focusType = focusType;
    }

    public FocusType focusType() {
        return focusType;
    }

    public boolean gotFocus() {
        return focusType == FocusType.Gained;
    }

    public boolean lostFocus() {
        return focusType == FocusType.Lost;
    }
}
