/*
 * Holds one value and announces each change in three ways, in this order: a named signal emitted
 * on the owning ISignal, the overridable onChanged hook, then registered listeners. set validates,
 * skips equal values unless forced and stores the value. It then either emits at once or, with
 * throttling or debouncing on, keeps a pending value that only flush emits. map, filter,
 * combineLatest and forwardFrom link properties through listeners, and bind keeps a supplier that
 * only updateFromBinding reads.
 */
package com.github.zenbetro.qtcraft_api.core.property;

import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * QProperty&lt;T&gt; — 属性系统，支持变化信号、绑定、验证、debounce/throttle。
 *
 * <pre>{@code
 * // 基础用法
 * QProperty<Integer> health = new QProperty<>(100, "health", owner);
 * health.onChange(v -> System.out.println("HP: " + v));
 * health.set(50);
 *
 * // 验证
 * health.setValidator(v -> v >= 0);
 *
 * // Debounce — 值连续变化时延迟发射
 * slider.debounce(200).onChange(v -> save(v));
 *
 * // 绑定
 * QProperty<Integer> derived = new QProperty<>(0, "derived", owner);
 * derived.bind(() -> health.get() / 2);
 * }</pre>
 *
 * @param <T> 属性值类型
 */
public class QProperty<T> {
    private T value;
    private final SignalKeyConsumer<T> changeSignal;
    private final ISignal signalOwner;
    private Supplier<T> binding;
    private List<Consumer<T>> listeners;
    private List<Runnable> runnableListeners;
    private Validator<T> validator;
    private Runnable onValidationError;

    // Debounce / Throttle
    private long debounceMs;       // 0 = 不防抖
    private long throttleMs;       // 0 = 不节流
    private long lastEmitTime;
    /**
     * Last value held back by throttle or debounce. hasPendingValue says whether flush still owes
     * an emission for it.
     */
    private T pendingValue;
    private boolean hasPendingValue;

    /**
     * @param initialValue 初始值
     * @param name         属性名称，用于 signal 命名
     * @param signalOwner  持有信号的 ISignal（通常是 this）
     */
    public QProperty(T initialValue, String name, ISignal signalOwner) {
        this.value = initialValue;
        this.changeSignal = SignalSlotUtil.createSignalConsumer(name + "_changed");
        this.signalOwner = signalOwner;
    }

    // ===== 核心操作 =====

    public T get() { return value; }

    public void set(T newValue) { set(newValue, false); }

    /** force=true 时跳过相等性检查 */
    public void set(T newValue, boolean force) {
        // A rejected value is dropped: the stored value stays, only the error callback runs, and
        // nothing is emitted.
        if (validator != null && !validator.validate(newValue)) {
            if (onValidationError != null) onValidationError.run();
            return;
        }
        if (!force && Objects.equals(value, newValue)) return;

        T oldValue = value;
        // The value is stored before the throttle and debounce checks, so get() returns it at once
        // even when its emission is deferred.
        value = newValue;

        // Throttle（节流 — 限制最高发射频率）
        if (throttleMs > 0) {
            long now = System.currentTimeMillis();
            // Example with throttleMs 100: after an emission at 1000, a set at 1050 is held as
            // pending, while a set at 1120 emits and moves lastEmitTime to 1120.
            if (now - lastEmitTime < throttleMs) {
                pendingValue = newValue;
                hasPendingValue = true;
                return;
            }
            hasPendingValue = false;
            lastEmitTime = now;
        }

        // Debounce（防抖 — 值变化时延迟发射）
        if (debounceMs > 0) {
            // Also reached after a throttle check passes, so with both settings on, the emission
            // still waits for flush. Each set restarts the quiet period by resetting lastEmitTime.
            pendingValue = newValue;
            hasPendingValue = true;
            lastEmitTime = System.currentTimeMillis();
            return;
        }

        emitChange(oldValue, newValue);
    }

    /** flush pending debounce/throttle 值 */
    public void flush() {
        if (!hasPendingValue) return;
        long now = System.currentTimeMillis();
        // With debounce 200 and sets at 1000 and 1150, flush at 1300 does nothing and flush at
        // 1350 emits the 1150 value. If the debounce delay has not passed, an elapsed throttle
        // delay still emits through the next branch.
        if (debounceMs > 0 && now - lastEmitTime >= debounceMs) {
            hasPendingValue = false;
            T pv = pendingValue;
            if (!Objects.equals(value, pv)) value = pv;
            // The old value is not kept across the delay, so the onChanged hook receives null as
            // oldValue from both flush branches.
            emitChange(null, pv);
        } else if (throttleMs > 0 && now - lastEmitTime >= throttleMs) {
            hasPendingValue = false;
            lastEmitTime = now;
            T pv = pendingValue;
            if (!Objects.equals(value, pv)) value = pv;
            emitChange(null, pv);
        }
    }

    private void emitChange(T oldValue, T newValue) {
        // Runs the connected slots, then the subclass hook, then the listeners. An exception from
        // any of them stops the rest.
        signalOwner.emit(changeSignal, newValue);
        onChanged(oldValue, newValue);
        notifyListeners(newValue);
    }

    // ===== 验证 =====

    @FunctionalInterface
    public interface Validator<T> { boolean validate(T value); }

    public QProperty<T> setValidator(Validator<T> validator) {
        this.validator = validator; return this;
    }

    public QProperty<T> onValidationError(Runnable callback) {
        this.onValidationError = callback; return this;
    }

    // ===== Debounce / Throttle =====

    /** 防抖：值变化后延迟 ms 毫秒再发射。连续快速变化只发最后一个值。 */
    public QProperty<T> debounce(long ms) { this.debounceMs = Math.max(0, ms); return this; }

    /** 节流：每 ms 毫秒最多发射一次。即使值变化频率更高。 */
    public QProperty<T> throttle(long ms) { this.throttleMs = Math.max(0, ms); return this; }

    /**
     * debounce and throttle clamp negative input to 0, which turns the feature off. With both at
     * 0, flush emits nothing, even for a value left pending.
     */
    public long debounceMs() { return debounceMs; }
    public long throttleMs() { return throttleMs; }

    // ===== 流式操作 =====

    /** 映射为新属性 */
    public <R> QProperty<R> map(Function<T, R> mapper) {
        // The derived property starts from the mapped current value and updates through its own
        // set, so an unchanged mapped result emits nothing. Changes made to it do not flow back.
        QProperty<R> derived = new QProperty<>(mapper.apply(get()), name() + "_mapped", signalOwner);
        onChange(v -> derived.set(mapper.apply(v)));
        return derived;
    }

    /** 仅满足条件时传播 */
    public QProperty<T> filter(Predicate<T> predicate) {
        // The derived property starts with the current value even if the predicate rejects it.
        // Later values reach it only when they pass.
        QProperty<T> derived = new QProperty<>(get(), name() + "_filtered", signalOwner);
        onChange(v -> { if (predicate.test(v)) derived.set(v); });
        return derived;
    }

    /** 组合另一个属性生成新属性 */
    public <U, R> QProperty<R> combineLatest(QProperty<U> other,
                                              BiFunction<T, U, R> combiner) {
        QProperty<R> derived = new QProperty<>(
                combiner.apply(get(), other.get()), name() + "_combined", signalOwner);
        // A change on either side recomputes from both current values, so the result always pairs
        // the latest of each.
        Runnable update = () -> derived.set(combiner.apply(get(), other.get()));
        onChange(v -> update.run());
        other.onChange(v -> update.run());
        return derived;
    }

    /** 从另一个属性转发变化到本属性 */
    public QProperty<T> forwardFrom(QProperty<T> source) {
        // Forwarded values pass through this property's set, so its validator, equality check and
        // delays apply.
        source.onChange(v -> set(v));
        return this;
    }

    // ===== 信号 =====

    public SignalKeyConsumer<T> changeSignal() { return changeSignal; }
    public String name() { return changeSignal.getName(); }

    // ===== 绑定 =====

    /** 绑定表达式 — 调用 updateFromBinding() 时重新计算 */
    public void bind(Supplier<T> source) { this.binding = source; }

    /**
     * bind does not read the supplier; the value changes only when this runs. unbind leaves the
     * last value in place.
     */
    public void updateFromBinding() { if (binding != null) set(binding.get()); }

    public void unbind() { this.binding = null; }

    public boolean isBound() { return binding != null; }

    // ===== 监听 =====

    public QProperty<T> onChange(Consumer<T> listener) {
        if (listeners == null) listeners = new ArrayList<Consumer<T>>();
        listeners.add(listener); return this;
    }

    public QProperty<T> onChange(Runnable listener) {
        if (runnableListeners == null) runnableListeners = new ArrayList<Runnable>();
        runnableListeners.add(listener); return this;
    }

    /** 返回移除回调 */
    public Runnable onChanged(Consumer<T> listener) {
        if (listeners == null) listeners = new ArrayList<Consumer<T>>();
        listeners.add(listener);
        // The remover deletes the first equal entry, so a listener added twice needs two removals.
        return () -> { if (listeners != null) listeners.remove(listener); };
    }

    public Runnable onChanged(Runnable listener) {
        if (runnableListeners == null) runnableListeners = new ArrayList<Runnable>();
        runnableListeners.add(listener);
        return () -> { if (runnableListeners != null) runnableListeners.remove(listener); };
    }

    private void notifyListeners(T newValue) {
        if (runnableListeners != null) {
            // Runnable listeners run before value listeners. Iterating over copies lets a listener
            // add or remove listeners during notification.
            for (Runnable r : List.copyOf(runnableListeners)) r.run();
        }
        if (listeners != null) {
            for (Consumer<T> c : List.copyOf(listeners)) c.accept(newValue);
        }
    }

    protected void onChanged(T oldValue, T newValue) {}
}
