package com.github.zenbetro.qtcraft_api.core.widget.reactive;

import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.builder.layout.Col;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A QWidget that rebuilds its content when tracked properties change.
 * The composable observes {@link QProperty} values through {@link Scope#use(QProperty)};
 * any change to an observed property triggers a rebuild.
 *
 * <pre>{@code
 * QProperty<Integer> counter = QProperty.of(0);
 *
 * new ComposableWidget(scope -> UI.column(col -> {
 *     col.add(new QLabel("Count: " + scope.use(counter)));
 *     col.add(new QLabel("Mode: " + scope.use(mode)));
 * }));
 * }</pre>
 */
public class ComposableWidget extends QWidget {

    /**
     * The builder function runs again on every rebuild, so it should build a new widget tree each
     * time and not hand back a widget it kept from an earlier call.
     */
    private final Function<Scope, QWidget> composable;
    private QWidget cachedContent;
    private Scope currentScope;
    /**
     * Starts true so the first updateLayout builds the content lazily, even if rebuild was never
     * called.
     */
    private boolean needsRebuild = true;

    public ComposableWidget(Function<Scope, QWidget> composable) {
        this.composable = composable;
    }

    /** Force an immediate rebuild (normally triggered automatically by property changes). */
    public void rebuild() {
        // When hidden, this only sets the flag; the content is rebuilt on the next updateLayout.
        needsRebuild = true;
        if (isVisible()) {
            doRebuild();
            markDirty();
            updateLayout();
            // Propagate layout update up
            QWidget w = widgetParent();
            // Every ancestor is laid out again, because the new content may report a different
            // sizeHint.
            while (w != null) { w.updateLayout(); w = w.widgetParent(); }
        }
    }

    private void doRebuild() {
        // The old scope is disposed first so its listeners stop calling rebuild for content that
        // is about to be destroyed.
        if (currentScope != null) {
            currentScope.dispose();
            currentScope = null;
        }
        if (cachedContent != null) {
            cachedContent.destroy();
            cachedContent = null;
        }

        // Any change to a property read through this scope calls rebuild, which replaces the whole
        // content.
        currentScope = new Scope(this::rebuild);
        QWidget newContent = composable.apply(currentScope);
        // After finish, use() only reads values, so a use() call made later (for example from an
        // event callback) adds no subscription.
        currentScope.finish();

        // A null result leaves no content, so the size hints fall back to the QWidget defaults.
        if (newContent != null) {
            cachedContent = newContent;
            cachedContent.setParent(this);
        }
        needsRebuild = false;
    }

    // ── Layout ──

    @Override
    public QSize sizeHint() {
        if (cachedContent != null) {
            QSize hint = cachedContent.sizeHint();
            if (hint != null) return hint;
        }
        return super.sizeHint();
    }

    @Override
    public QSize minimumSizeHint() {
        if (cachedContent != null) {
            QSize hint = cachedContent.minimumSizeHint();
            if (hint != null) return hint;
        }
        return super.minimumSizeHint();
    }

    @Override
    public void updateLayout() {
        // The first build, or a rebuild requested while hidden, happens here.
        if (needsRebuild) {
            doRebuild();
        }
        if (cachedContent != null) {
            // The content always fills this widget from its top-left corner.
            cachedContent.setGeometry(0, 0, width(), height());
            cachedContent.updateLayout();
        }
        super.updateLayout();
    }

    // ── Scope ──

    /**
     * Scope passed to the composable to observe properties.
     * {@link #use(QProperty)} subscribes to property changes and auto-rebuilds.
     * {@link #each(QProperty, BiConsumer)} provides keyed list iteration
     * with widgets kept per call within this scope.
     */
    public static class Scope {
        private final List<Runnable> cleanups = new ArrayList<>();
        private final Runnable onInvalidate;
        private boolean collecting = true;

        // Keyed widget reuse: key → cached widget
        private final Map<String, QWidget> keyedWidgets = new HashMap<>();
        // Cleanups for property listeners on keyed items
        private final List<Runnable> keyCleanups = new ArrayList<>();
        // Number of each() calls so far; each call keys its widgets with its own number
        private int eachCalls;

        Scope(Runnable onInvalidate) {
            this.onInvalidate = onInvalidate;
        }

        void finish() {
            collecting = false;
        }

        /** Observe a property — subscribe while collecting, return its current value. */
        public <T> T use(QProperty<T> prop) {
            if (collecting) {
                // Every use() call adds its own listener, so a property read twice in one pass
                // registers two listeners.
                Runnable cleanup = prop.onChanged(v -> onInvalidate.run());
                cleanups.add(cleanup);
            }
            return prop.get();
        }

        /**
         * Iterate a list with a keyed widget per item.
         * Items are tracked by position index within this call — each call of this scope
         * gets its own widgets, so two lists never share them.
         */
        public <T> QWidget each(QProperty<List<T>> listProp, BiConsumer<T, Col> renderer) {
            // Reading the list through use() means any list change rebuilds the whole composable
            // and disposes this scope, so every widget here is built for this call's items.
            List<T> items = use(listProp);
            String prefix = "each" + (eachCalls++) + "_";
            // Track which slots are active
            Set<String> activeKeys = new HashSet<>();
            int idx = 0;
            for (T item : items) {
                // Keys depend on this call and the position (each0_0, each0_1, ...), so a slot
                // of another call is never reused here.
                String key = prefix + (idx++);
                activeKeys.add(key);

                if (!keyedWidgets.containsKey(key)) {
                    // Create new widget and cache it
                    QWidget w = UI.column(inner -> {
                        renderer.accept(item, inner);
                    });
                    keyedWidgets.put(key, w);
                }
            }
            // Clean up widgets for removed items
            keyedWidgets.entrySet().removeIf(e -> {
                if (e.getKey().startsWith(prefix) && !activeKeys.contains(e.getKey())) {
                    e.getValue().destroy();
                    return true;
                }
                return false;
            });
            return UI.column(col -> {
                int i = 0;
                for (T item : items) {
                    QWidget cached = keyedWidgets.get(prefix + (i++));
                    if (cached != null) {
                        col.add(cached);
                    }
                }
            });
        }

        /** Clean up all property subscriptions and keyed widgets. */
        public void dispose() {
            // Keyed widgets are destroyed before the property listeners are removed.
            collecting = false;
            for (Runnable r : keyCleanups) r.run();
            keyCleanups.clear();
            for (QWidget w : keyedWidgets.values()) w.destroy();
            keyedWidgets.clear();
            for (Runnable r : cleanups) r.run();
            cleanups.clear();
        }
    }
}
