package com.github.zenbetro.qtcraft_api.core.signal_slot.signals;

/**
 * Signal key whose payload is three values; only the name string is stored.
 */
public class SignalKeyTriConsumer<T1, T2, T3> extends SignalKey {
    public SignalKeyTriConsumer(String name) {
        super(name);
    }
    
}
