/*
 * Slot key that pairs a name with a four-argument callback taking a receiver of type O and three
 * values.
 */
package com.github.zenbetro.qtcraft_api.core.signal_slot.slots;

public class SlotKeyTriConsumer<O, T1, T2, T3> extends SlotKey {
    public SlotKeyTriConsumer(String name, QuaConsumer<O, T1, T2, T3> consumer) {
        super(name, consumer);
    }

    @FunctionalInterface
    public interface QuaConsumer<O, T1, T2, T3> {
        public void accept(O t, T1 t1, T2 t2, T3 t3);
    }
}
