/*
 * Slot key that pairs a name with a callback taking a receiver of type O and one value.
 */
package com.github.zenbetro.qtcraft_api.core.signal_slot.slots;

import java.util.function.BiConsumer;

public class SlotKeyConsumer<O, T> extends SlotKey {
    public SlotKeyConsumer(String name, BiConsumer<O, T> consumer) {
        super(name, consumer);
    }
}
