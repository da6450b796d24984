package com.github.zenbetro.qtcraft_api.core.signal_slot.signals;

/**
 * Signal key with no payload; only the name string is stored.
 */
public class SignalKeyRunner extends SignalKey {
    public SignalKeyRunner(String name) {
        super(name);
    }
    
}
