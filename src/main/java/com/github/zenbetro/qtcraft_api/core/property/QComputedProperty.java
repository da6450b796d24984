/*
 * A property whose value is a supplier's result, refreshed each time any listed dependency
 * notifies its listeners. recompute stores the new result through the inherited set, so the
 * equality check, validation and debounce or throttle rules still apply.
 */
package com.github.zenbetro.qtcraft_api.core.property;

import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;

import java.util.function.Supplier;

/**
 * QComputedProperty&lt;T&gt; — 自动从依赖属性计算值的属性。
 *
 * <pre>{@code
 * QComputedProperty<Double> sum = new QComputedProperty<>(
 *     () -> a.get() + b.get(), "sum", this, a, b);
 * }</pre>
 *
 * @param <T> 计算值类型
 */
public class QComputedProperty<T> extends QProperty<T> {

    private final Supplier<T> compute;
    private boolean recomputing;

    @SafeVarargs
    public QComputedProperty(Supplier<T> compute, String name, ISignal signalOwner,
                             QProperty<?>... dependencies) {
        super(compute.get(), name, signalOwner);
        this.compute = compute;
        for (QProperty<?> dep : dependencies) {
            dep.onChange(v -> recompute());
        }
    }

    public void recompute() {
        // Stops a nested recompute, reached while set is notifying listeners, from recursing.
        if (recomputing) return;
        recomputing = true;
        set(compute.get());
        recomputing = false;
    }
}
