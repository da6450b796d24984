/*
 * Base object that combines a signal-slot context, a parent/child tree, a name, a dynamic property
 * map and an event-filter chain. Tree links stay two-way because setParent and destroy edit both
 * this object's parent field and the parent's children list. Events enter through notifyEvent,
 * which asks the installed filters in install order before falling back to the overridable event
 * method. destroy tears the tree down depth first: it emits DESTROYED, calls the disconnectAll
 * hook, then destroys each child.
 */
package com.github.zenbetro.qtcraft_api.core;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotContext;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Qt QObject 基类。
 * <p>
 * 提供信号槽连接上下文（connectContext）、对象树父子关系、
 * objectName 和 dynamicProperties 抽象能力。
 */
public class QObject implements ISignal {

    // ── 公共信号 ──

    /** 对象被销毁时发射，payload 为被销毁的 QObject 实例 */
    public static final SignalKeyConsumer<QObject> DESTROYED =
            SignalSlotUtil.createSignalConsumer("destroyed");

    /** objectName 变更信号，payload 为新名称 */
    public static final SignalKeyConsumer<String> OBJECT_NAME_CHANGED =
            SignalSlotUtil.createSignalConsumer("objectNameChanged");

    // ── 核心字段 ──

    private final SignalSlotContext connectContext = SignalSlotUtil.create();
    /**
     * Starts empty, and setObjectName rejects null, so objectName is never null and the name
     * lookups below can call equals on it without a check.
     */
    private String objectName = "";
    private QObject parent;
    private final List<QObject> children = new ArrayList<>();
    private final Map<String, Object> dynamicProperties = new HashMap<>();

    /** 事件过滤器列表，每个过滤器在此 QObject 的 event 之前被调用 */
    private final List<QObject> eventFilters = new ArrayList<>();

    /** destroyed 标志，防止重复销毁 */
    private volatile boolean destroyed = false;

    // ── 信号槽上下文 ──

    @Override
    public SignalSlotContext getConnectContext() {
        return connectContext;
    }

    // ── objectName 属性 ──

    public String objectName() {
        return objectName;
    }

    public void setObjectName(String name) {
        Objects.requireNonNull(name);
        // Only a real change emits OBJECT_NAME_CHANGED; setting the current name again, such as
        // "a" to "a", emits nothing.
        if (!this.objectName.equals(name)) {
            this.objectName = name;
            emit(OBJECT_NAME_CHANGED, name);
        }
    }

    // ── 对象树管理 ──

    public QObject parent() {
        return parent;
    }

    /**
     * 获取所有直接子对象。
     * <p>
     * 直接返回内部列表。
     */
    public List<QObject> children() {
        // The result is the live backing list, the same one setParent edits; membership changes go
        // through setParent so that the child's parent field stays in step with this list.
        return children;
    }

    /**
     * 获取可变的子对象列表（protected，供子类内部使用）。
     */
    protected List<QObject> childrenInternal() {
        return children;
    }

    /**
     * 设置父对象，同时维护双向引用。
     * <p>
     * 如果已有父对象会先从旧父对象的 children 中移除。
     *
     * @param newParent 新父对象（可为 null 表示脱离对象树）
     */
    public void setParent(QObject newParent) {
        // Returning early when the parent is unchanged keeps a repeated call from adding this
        // object to the same children list a second time.
        if (this.parent == newParent) return;
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = newParent;
        if (newParent != null) {
            newParent.children.add(this);
        }
    }

    // ── 子对象查找 ──

    /** 按名称查找第一个匹配的直接子对象 */
    @SuppressWarnings("unchecked")
    public <T extends QObject> T findChild(String name) {
        // Searches direct children only, in the order they were attached, and returns the first
        // hit; grandchildren are never visited. The cast is unchecked, so asking for a type the
        // match does not have fails with ClassCastException where the caller stores the result.
        for (QObject child : children) {
            if (child.objectName.equals(name)) {
                return (T) child;
            }
        }
        return null;
    }

    /** 按名称查找所有匹配的直接子对象 */
    @SuppressWarnings("unchecked")
    public <T extends QObject> List<T> findChildren(String name) {
        List<T> result = new ArrayList<>();
        for (QObject child : children) {
            if (child.objectName.equals(name)) {
                result.add((T) child);
            }
        }
        return result;
    }

    /** 按类型查找第一个匹配的直接子对象 */
    @SuppressWarnings("unchecked")
    public <T extends QObject> T findChild(Class<T> type) {
        // isInstance also matches subclasses, so a lookup by QObject.class returns the first child
        // of any type.
        for (QObject child : children) {
            if (type.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    /** 按类型查找所有匹配的直接子对象 */
    @SuppressWarnings("unchecked")
    public <T extends QObject> List<T> findChildren(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (QObject child : children) {
            if (type.isInstance(child)) {
                result.add((T) child);
            }
        }
        return result;
    }

    // ── 属性系统 ──

    /** 获取动态属性值 */
    public Object property(String name) {
        return dynamicProperties.get(name);
    }

    /** 设置动态属性值 */
    public void setProperty(String name, Object value) {
        // A null value removes the key instead of storing null, so after setProperty("x", null)
        // hasProperty("x") is false and property("x") is null.
        if (value != null) {
            dynamicProperties.put(name, value);
        } else {
            dynamicProperties.remove(name);
        }
    }

    /** 检查是否存在指定属性 */
    public boolean hasProperty(String name) {
        return dynamicProperties.containsKey(name);
    }

    /** 获取所有动态属性的只读视图 */
    public Map<String, Object> propertyMap() {
        return Collections.unmodifiableMap(dynamicProperties);
    }

    // ── 事件过滤器 ──

    /**
     * 安装事件过滤器。
     * <p>
     * 过滤器在目标 QObject 的 event 之前被调用，
     * 可拦截事件阻止默认处理。
     *
     * @param filter 事件过滤器 QObject
     */
    public void installEventFilter(QObject filter) {
        // Null and duplicates are ignored, so installing the same filter twice still calls it once
        // per event.
        if (filter != null && !eventFilters.contains(filter)) {
            eventFilters.add(filter);
        }
    }

    /**
     * 移除事件过滤器。
     */
    public void removeEventFilter(QObject filter) {
        eventFilters.remove(filter);
    }

    /**
     * 事件过滤器回调 — 在被监视对象的 event 之前调用。
     * <p>
     * 子类或匿名过滤器可覆盖此方法拦截事件。
     *
     * @param watched 被监视的对象
     * @param event   待处理事件
     * @return true 表示事件已被过滤器处理，阻止后续处理
     */
    public boolean eventFilter(QObject watched, QEvent event) {
        return false;
    }

    /**
     * 事件分发入口：先经过事件过滤器链，再调用 event()。
     *
     * @param event 待处理事件
     * @return true 表示事件已被处理
     */
    public boolean notifyEvent(QEvent event) {
        // Filters run in install order, and the first one that returns true ends dispatch, so
        // neither later filters nor event see that event.
        for (int i = 0; i < eventFilters.size(); i++) {
            QObject filter = eventFilters.get(i);
            if (filter.eventFilter(this, event)) {
                return true;
            }
        }
        return event(event);
    }

    /**
     * 事件分发 — 子类可覆盖以处理特定事件类型。
     *
     * @param event 待处理事件
     * @return true 表示事件已被处理，false 表示未处理
     */
    protected boolean event(QEvent event) {
        return false;
    }

    // ── 销毁 ──

    /** 检查对象是否已被销毁 */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * 销毁此对象：发送 destroyed 信号、断开所有连接、递归销毁所有子对象。
     */
    public void destroy() {
        // 防重复销毁
        if (this.destroyed) {
            return;
        }
        // The flag is set before emitting, so a slot that calls destroy on this object again,
        // directly or through a child, stops at the guard above.
        this.destroyed = true;

        // DESTROYED goes out before disconnectAll, so connected receivers still get it.
        emit(DESTROYED, this);
        disconnectAll();
        // Iterating a copy is needed because each child's destroy removes itself from this
        // children list; looping over the live list would throw ConcurrentModificationException.
        for (QObject child : List.copyOf(children)) {
            child.destroy();
        }
        children.clear();
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }

    /**
     * 稍后销毁。
     * <p>
     * 简化实现：直接调用 destroy()。
     */
    public void deleteLater() {
        // Runs destroy right away, so the object is already destroyed when deleteLater returns.
        destroy();
    }

    /**
     * 断开所有连接（子类可覆盖以进行额外清理）。
     * <p>
     * 此方法由 destroy() 调用。
     */
    protected void disconnectAll() {
    }

    // ── toString ──

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + objectName + ")";
    }
}
