/*
 * Keeps, for each signal key, the set of slot-object and slot-key pairs connected to it, and runs
 * them on emit. Each emit overload looks the signal up and casts the slot key's stored function to
 * the shape for its arity. It then calls that function with the slot object first, then the data.
 * Members are package-private, so code outside the package reaches them through ISignal.
 */
package com.github.zenbetro.qtcraft_api.core.signal_slot;

import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKey;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyBiConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyTriConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKey;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyBiConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyTriConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * SignalSlotContext — 信号槽连接容器
 */
public class SignalSlotContext {
    /**
     * A plain HashMap of HashSets with no synchronization. Keys match by SignalKey's equals and
     * hashCode.
     */
    Map<SignalKey, Set<Connect>> connectMap = new HashMap<>();

    void connect(SignalKey signal, Object slotObject, SlotKey slotKey) {
        Connect connect = new Connect(slotObject, slotKey);
        // getOrDefault plus put creates the set on the first connect. A pair equal to one already
        // present is absorbed, since the record's equality compares both components.
        Set<Connect> connects = this.connectMap.getOrDefault(signal, new HashSet<>());
        connectMap.put(signal, connects);
        connects.add(connect);
    }

    void disConnect(SignalKey signal, Object slotObject, SlotKey slotKey) {
        Set<Connect> connects = connectMap.get(signal);
        if (connects != null) {
            // The slot object is compared by identity and the key by equals. An emptied set stays
            // in the map, and an unknown signal is ignored.
            connects.removeIf(connect -> connect.slotObject() == slotObject && connect.slotKey().equals(slotKey));
        }
    }

    void emit(SignalKeyRunner signal) {
        // An unconnected signal yields an empty set, so emit does nothing.
        Set<Connect> connects = connectMap.getOrDefault(signal, new HashSet<>());
        for (Connect connect : connects) {
            Object slotObj = connect.slotObject();
            // Unchecked cast: emit only works when the slot key holds a function of the matching
            // arity, otherwise it throws ClassCastException here.
            Consumer<Object> slotFunc = (Consumer<Object>) connect.slotKey().getConsumer();
            slotFunc.accept(slotObj);
        }
    }

    <T> void emit(SignalKeyConsumer<T> signal, T data) {
        Set<Connect> connects = connectMap.getOrDefault(signal, new HashSet<>());
        for (Connect connect : connects) {
            Object slotObj = connect.slotObject();
            BiConsumer<Object, T> slotFunc = (BiConsumer<Object, T>) connect.slotKey().getConsumer();
            slotFunc.accept(slotObj, data);
        }
    }

    <T1, T2> void emit(SignalKeyBiConsumer<T1, T2> signal, T1 data1, T2 data2) {
        Set<Connect> connects = connectMap.getOrDefault(signal, new HashSet<>());
        for (Connect connect : connects) {
            Object slotObj = connect.slotObject();
            SlotKeyBiConsumer.TriConsumer<Object, T1, T2> slotFunc = (SlotKeyBiConsumer.TriConsumer<Object, T1, T2>) connect.slotKey().getConsumer();
            slotFunc.accept(slotObj, data1, data2);
        }
    }

    <T1, T2, T3> void emit(SignalKeyTriConsumer<T1, T2, T3> signal, T1 data1, T2 data2, T3 data3) {
        Set<Connect> connects = connectMap.getOrDefault(signal, new HashSet<>());
        for (Connect connect : connects) {
            Object slotObj = connect.slotObject();
            SlotKeyTriConsumer.QuaConsumer<Object, T1, T2, T3> slotFunc = (SlotKeyTriConsumer.QuaConsumer<Object, T1, T2, T3>) connect.slotKey().getConsumer();
            slotFunc.accept(slotObj, data1, data2, data3);
        }
    }

    private record Connect(Object slotObject, SlotKey slotKey) {
    }
}
