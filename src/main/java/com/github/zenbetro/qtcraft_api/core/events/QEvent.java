package com.github.zenbetro.qtcraft_api.core.events;

/**
 * 事件基类。An event starts not accepted: a handler that uses it calls accept(), and an event
 * left unaccepted goes on to the parent.
 */
public class QEvent {
    /** 事件类型 */
    public enum Type {
        Paint, Resize,
        MouseButtonPress, MouseButtonRelease, MouseMove, MouseEnter, MouseLeave,
        KeyPress, KeyRelease, FocusIn, FocusOut, Wheel,
        Show, Hide, Close, LayoutRequest,
        DragEnter, DragMove, DragLeave, Drop
    }

    private final Type type;
    private boolean accepted;

    public QEvent(Type type) {
        this.type = type;
    }

    public Type type() { return type; }

    public void accept() { accepted = true; }

    /** Marks the event unhandled so that it propagates. */
    public void ignore() { accepted = false; }

    public boolean isAccepted() { return accepted; }
}
