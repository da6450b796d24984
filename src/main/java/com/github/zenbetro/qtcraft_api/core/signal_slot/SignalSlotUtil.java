/*
 * Static factories for four kinds of signal key, four kinds of slot key and an empty
 * SignalSlotContext. Signal keys carry only a name. Slot keys pair a name with the function that
 * SignalSlotContext.emit calls, passing the slot object first and the signal data after it.
 * Pairing a signal and a slot of the same arity is what makes the casts in emit succeed.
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

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * SignalSlotUtil — 信号槽创建工具类
 */
public class SignalSlotUtil {
    public static SignalKeyRunner createSignalRunner(String name) {
        return new SignalKeyRunner(name);
    }

    public static <T> SignalKeyConsumer<T> createSignalConsumer(String name) {
        return new SignalKeyConsumer<>(name);
    }

    public static <T1, T2> SignalKeyBiConsumer<T1, T2> createSignalBiConsumer(String name) {
        return new SignalKeyBiConsumer<>(name);
    }

    public static <T1, T2, T3> SignalKeyTriConsumer<T1, T2, T3> createSignalTriConsumer(String name) {
        return new SignalKeyTriConsumer<>(name);
    }

    /**
     * The consumer receives the connected slot object at emit time, so one slot key can serve any
     * number of receiver objects.
     */
    public static <O> SlotKeyRunner<O> createSlotRunner(String name, Consumer<O> consumer) {
        return new SlotKeyRunner<>(name, consumer);
    }

    public static <O, T> SlotKeyConsumer<O, T> createSlotConsumer(String name, BiConsumer<O, T> consumer) {
        return new SlotKeyConsumer<>(name, consumer);
    }

    public static <O, T1, T2> SlotKeyBiConsumer<O, T1, T2> createSlotBiConsumer(String name, SlotKeyBiConsumer.TriConsumer<O, T1, T2> consumer) {
        return new SlotKeyBiConsumer<>(name, consumer);
    }

    public static <O, T1, T2, T3> SlotKeyTriConsumer<O, T1, T2, T3> createSlotTriConsumer(String name, SlotKeyTriConsumer.QuaConsumer<O, T1, T2, T3> consumer) {
        return new SlotKeyTriConsumer<>(name, consumer);
    }

    /**
     * Each call returns a separate empty context, and connections made in one are not seen by
     * another.
     */
    public static SignalSlotContext create() {
        return new SignalSlotContext();
    }
}
