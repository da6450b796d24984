package com.github.zenbetro.qtcraft_api.core.signal_slot.signals;

import java.util.Objects;

/**
 * Base of the signal keys. A signal is its name and its kind: two keys of the same class and name
 * are one signal in SignalSlotContext's map.
 */
public abstract class SignalKey {
    private final String name;

    protected SignalKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((SignalKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), name);
    }
}
