package com.github.zenbetro.qtcraft_api.core.signal_slot.signals;

/**
 * Signal key whose payload is two values typed T1 and T2; only the name string is stored.
 */
public class SignalKeyBiConsumer<T1, T2> extends SignalKey {
    public SignalKeyBiConsumer(String name) {
        super(name);
    }
}
