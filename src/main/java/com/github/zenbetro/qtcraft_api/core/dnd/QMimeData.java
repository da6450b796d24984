/*
 * Stores drag payloads in a map keyed by format string, with shortcuts for the text/plain,
 * text/html and text/uri-list keys.
 */
package com.github.zenbetro.qtcraft_api.core.dnd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QMimeData — QtCraft 拖放系统的 MIME 数据封装。
 * <p>模拟 Qt 的 QMimeData，支持以键值对形式存储和传输拖放数据。</p>
 * <p>内置数据类型：</p>
 * <ul>
 *   <li>{@code text/plain} → String（纯文本）</li>
 *   <li>{@code text/html} → String（HTML）</li>
 *   <li>{@code text/uri-list} → List&lt;String&gt;（URL 列表）</li>
 * </ul>
 */
@SuppressWarnings("unused")
public class QMimeData {

    /**
     * Holds one value per format; setting a format again replaces its value, and null values can
     * be stored.
     */
    private final Map<String, Object> data = new HashMap<>();

    public QMimeData() {}

    public void setData(String format, Object value) {
        data.put(format, value);
    }

    public Object data(String format) {
        return data.get(format);
    }

    public boolean hasData(String format) {
        // Returns true even when the stored value is null, in which case data() still returns
        // null.
        return data.containsKey(format);
    }

    public boolean hasText() {
        return data.containsKey("text/plain");
    }

    public void setText(String text) {
        data.put("text/plain", text);
    }

    public String text() {
        Object v = data.get("text/plain");
        // Any value stored under this key through setData is returned as its toString; a missing
        // or null value gives null.
        return v != null ? v.toString() : null;
    }

    public boolean hasHtml() {
        return data.containsKey("text/html");
    }

    public void setHtml(String html) {
        data.put("text/html", html);
    }

    public String html() {
        Object v = data.get("text/html");
        return v != null ? v.toString() : null;
    }

    public boolean hasUrls() {
        return data.containsKey("text/uri-list");
    }

    public void setUrls(List<String> urls) {
        data.put("text/uri-list", urls);
    }

    @SuppressWarnings("unchecked")
    public List<String> urls() {
        // Returns null when no list has been set.
        return (List<String>) data.get("text/uri-list");
    }

    /**
     * 返回所有已存储数据（格式 → 值）的副本。
     */
    public Map<String, Object> allData() {
        // Returns a shallow copy: later puts or clear calls on this object don't affect it, but
        // the stored values themselves are shared.
        return new HashMap<>(data);
    }

    public void clear() {
        data.clear();
    }
}
