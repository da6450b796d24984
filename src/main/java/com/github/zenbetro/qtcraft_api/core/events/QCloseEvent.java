/*
 * An event that carries only its Close type and no other data.
 */
package com.github.zenbetro.qtcraft_api.core.events;

/**
 * 关闭事件。
 */
public class QCloseEvent extends QEvent {
    public QCloseEvent() {
        super(Type.Close);
    }
}
