package com.github.zenbetro.qtcraft_api.core.signal_slot.signals;

/**
 * Signal key whose payload is one value of type T; only the name string is stored.
 */
public class SignalKeyConsumer<T> extends SignalKey {
    public SignalKeyConsumer(String name) {
        super(name);
    }
    
}
