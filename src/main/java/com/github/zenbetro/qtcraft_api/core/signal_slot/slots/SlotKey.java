package com.github.zenbetro.qtcraft_api.core.signal_slot.slots;

import java.util.Objects;

/**
 * Base of the slot keys: a name and the function to run. Keys are equal by class and name, not by
 * function, so a new key of the same name disconnects the old one; connecting it again keeps the
 * old function.
 */
public abstract class SlotKey {
    private final String name;
    private final Object consumer;

    protected SlotKey(String name, Object consumer) {
        this.name = name;
        this.consumer = consumer;
    }

    public Object getConsumer() {
        return consumer;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((SlotKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), name);
    }
}
