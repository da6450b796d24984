/*
 * Slot key that pairs a name with a callback taking only a receiver of type O.
 */
package com.github.zenbetro.qtcraft_api.core.signal_slot.slots;

import java.util.function.Consumer;

public class SlotKeyRunner<O> extends SlotKey {
    public SlotKeyRunner(String name, Consumer<O> consumer) {
        super(name, consumer);
    }
}
