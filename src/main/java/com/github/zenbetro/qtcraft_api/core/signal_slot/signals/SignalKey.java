package com.github.zenbetro.qtcraft_api.core.signal_slot.signals;

import java.util.Objects;

/**
 * Base of the signal keys. A signal is its name and its kind: two keys of the same class and name
 * are one signal in SignalSlotContext's map.
 */
public abstract class SignalKey {
    private final String location;

    protected SignalKey(String location) {
        this.location = location;
    }

    public String getName() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((SignalKey) o).location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), location);
    }
}
