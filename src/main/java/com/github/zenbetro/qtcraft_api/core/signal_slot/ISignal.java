/*
 * Supplies default signal-slot methods to any class that can return a SignalSlotContext, and
 * connect, emit and disConnect all delegate to that context. Each comes in four arities, from no
 * data up to three values. The generics pair each signal key with a slot key taking the same
 * argument types, so a mismatched pairing does not compile. The static connect helpers forward to
 * the instance methods of the given signal object.
 */
package com.github.zenbetro.qtcraft_api.core.signal_slot;

import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyBiConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyTriConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyBiConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyTriConsumer;

/**
 * ISignal — 信号发射接口
 */
public interface ISignal {

    /**
     * Connections live in the returned context, so an implementation has to return the same
     * instance every time. A new one per call would lose each connection right after connect.
     */
    SignalSlotContext getConnectContext();

    // ===== 连接 =====

    default <O> void connect(SignalKeyRunner signal, Object slotObject, SlotKeyRunner<O> slotKey) {
        // Repeating a connection with the same slot object and an equal slot key adds nothing,
        // because the context stores pairs in a HashSet.
        this.getConnectContext().connect(signal, slotObject, slotKey);
    }

    default <O, T> void connect(SignalKeyConsumer<T> signal, Object slotObject, SlotKeyConsumer<O, T> slotKey) {
        this.getConnectContext().connect(signal, slotObject, slotKey);
    }

    default <O, T1, T2> void connect(SignalKeyBiConsumer<T1, T2> signal, Object slotObject, SlotKeyBiConsumer<O, T1, T2> slotKey) {
        this.getConnectContext().connect(signal, slotObject, slotKey);
    }

    default <O, T1, T2, T3> void connect(SignalKeyTriConsumer<T1, T2, T3> signal, Object slotObject, SlotKeyTriConsumer<O, T1, T2, T3> slotKey) {
        this.getConnectContext().connect(signal, slotObject, slotKey);
    }

    // ===== 发射 =====

    default void emit(SignalKeyRunner signal) {
        // Slots run synchronously on the calling thread before emit returns, in HashSet iteration
        // order, which need not match connection order.
        this.getConnectContext().emit(signal);
    }

    default <T> void emit(SignalKeyConsumer<T> signal, T data) {
        // QProperty uses this to announce each emitted value. Every connected slot gets the slot
        // object first, then the data.
        this.getConnectContext().emit(signal, data);
    }

    default <T1, T2> void emit(SignalKeyBiConsumer<T1, T2> signal, T1 data1, T2 data2) {
        this.getConnectContext().emit(signal, data1, data2);
    }

    default <T1, T2, T3> void emit(SignalKeyTriConsumer<T1, T2, T3> signal, T1 data1, T2 data2, T3 data3) {
        this.getConnectContext().emit(signal, data1, data2, data3);
    }

    // ===== 断开 =====

    default <O> void disConnect(SignalKeyRunner signal, Object slotObject, SlotKeyRunner<O> slotKey) {
        // Removes the pairing only when the very same slot object instance is given. An equal but
        // distinct object leaves it connected.
        this.getConnectContext().disConnect(signal, slotObject, slotKey);
    }

    default <O, T> void disConnect(SignalKeyConsumer<T> signal, Object slotObject, SlotKeyConsumer<O, T> slotKey) {
        this.getConnectContext().disConnect(signal, slotObject, slotKey);
    }

    default <O, T1, T2> void disConnect(SignalKeyBiConsumer<T1, T2> signal, Object slotObject, SlotKeyBiConsumer<O, T1, T2> slotKey) {
        this.getConnectContext().disConnect(signal, slotObject, slotKey);
    }

    default <O, T1, T2, T3> void disConnect(SignalKeyTriConsumer<T1, T2, T3> signal, Object slotObject, SlotKeyTriConsumer<O, T1, T2, T3> slotKey) {
        this.getConnectContext().disConnect(signal, slotObject, slotKey);
    }

    // ===== 静态辅助 =====

    static <O> void connect(ISignal signalObj, SignalKeyRunner signal, Object slotObject, SlotKeyRunner<O> slotKey) {
        // The connection is stored in signalObj's context, not in any context belonging to the
        // caller.
        signalObj.connect(signal, slotObject, slotKey);
    }

    static <O, T> void connect(ISignal signalObj, SignalKeyConsumer<T> signal, Object slotObject, SlotKeyConsumer<O, T> slotKey) {
        signalObj.connect(signal, slotObject, slotKey);
    }

    static <O, T1, T2> void connect(ISignal signalObj, SignalKeyBiConsumer<T1, T2> signal, Object slotObject, SlotKeyBiConsumer<O, T1, T2> slotKey) {
        signalObj.connect(signal, slotObject, slotKey);
    }

    static <O, T1, T2, T3> void connect(ISignal signalObj, SignalKeyTriConsumer<T1, T2, T3> signal, Object slotObject, SlotKeyTriConsumer<O, T1, T2, T3> slotKey) {
        signalObj.connect(signal, slotObject, slotKey);
    }
}
