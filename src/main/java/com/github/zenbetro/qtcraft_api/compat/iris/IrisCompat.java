package com.github.zenbetro.qtcraft_api.compat.iris;

import java.lang.reflect.Method;

/**
 * Iris 兼容：只通过反射访问 Iris API，因此不需要 Iris 的任何类。
 */
public final class IrisCompat {
    /** Both stay null when Iris is absent or its API can't be reached. */
    private static final Object API;
    private static final Method IS_SHADER_PACK_IN_USE;

    static {
        Object api = null;
        Method method = null;
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = apiClass.getMethod("getInstance").invoke(null);
            method = apiClass.getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            api = null;
        }
        API = api;
        IS_SHADER_PACK_IN_USE = method;
    }

    private IrisCompat() {}

    /** True only when Iris is present and a shader pack is in use; any failure gives false. */
    public static boolean isShaderPackInUse() {
        if (API == null || IS_SHADER_PACK_IN_USE == null) return false;
        try {
            return (Boolean) IS_SHADER_PACK_IN_USE.invoke(API);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
