/*
 * Slot key that pairs a name with a three-argument callback taking a receiver of type O and two
 * values.
 */
package com.github.zenbetro.qtcraft_api.core.signal_slot.slots;

public class SlotKeyBiConsumer<O, T1, T2> extends SlotKey {
    public SlotKeyBiConsumer(String name, TriConsumer<O, T1, T2> consumer) {
        super(name, consumer);
    }

    @FunctionalInterface
    public static interface TriConsumer<O, T1, T2> {
        public void accept(O t, T1 t1, T2 t2);
    }
}
