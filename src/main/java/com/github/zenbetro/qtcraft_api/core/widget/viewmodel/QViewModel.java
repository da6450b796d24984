/*
 * Gives subclasses helpers that build plain and computed properties owned by this object.
 */
package com.github.zenbetro.qtcraft_api.core.widget.viewmodel;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.property.QComputedProperty;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;

import java.util.function.Supplier;

/** 基于信号属性的视图模型基类，简化数据绑定。 */
public class QViewModel extends QObject {

    /** 创建简单属性。 */
    protected <T> QProperty<T> property(T initialValue, String name) {
        return new QProperty<>(initialValue, name, this);
    }

    /** 创建带变更回调的属性。 */
    protected <T> QProperty<T> property(T initialValue, String name, Runnable onChange) {
        QProperty<T> p = new QProperty<>(initialValue, name, this);
        // The callback is attached before the property is returned, so the caller never holds it
        // without the callback.
        p.onChange(onChange);
        return p;
    }

    /** 创建计算属性。 */
    @SafeVarargs
    protected final <T> QComputedProperty<T> computed(Supplier<T> compute, String name, QProperty<?>... dependencies) {
        // Dependencies are passed through so the computed value can follow those properties.
        return new QComputedProperty<>(compute, name, this, dependencies);
    }
}
