package com.github.zenbetro.qtcraft_api.core.widget.builder.layout;

import com.github.zenbetro.qtcraft_api.core.layouts.QLayout;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * Base configuration wrapper for layout DSL scopes.
 *
 * <p>Installs a layout on a parent widget and offers helpers for spacing,
 * margins, adding widgets and stretches.
 *
 * @param <L> the concrete {@link QLayout} type this wrapper manages
 */
public abstract class LayoutConfig<L extends QLayout> {

    protected final L layout;
    protected final QWidget parent;

    /**
     * Construct a layout config and install the layout on the given parent widget.
     */
    LayoutConfig(QWidget parent, L layout) {
        // Fields are set before setLayout, and the layout is installed at construction, so the
        // parent holds it from the start. This constructor is package-private, so only scopes in
        // this package can extend this class.
        this.parent = parent;
        this.layout = layout;
        parent.setLayout(layout);
    }

    // ── Spacing / margins ──────────────────────────

    public LayoutConfig<L> spacing(int s) {
        // Returns the base type, so a chain continued after spacing() or margins() sees only
        // LayoutConfig methods.
        this.layout.setSpacing(s);
        return this;
    }

    public LayoutConfig<L> margins(int l, int t, int r, int b) {
        layout.setContentsMargins(l, t, r, b);
        return this;
    }

    // ── Add widgets directly ──────────────────────────────────────

    public void add(QWidget w) {
        this.layout.addWidget(w);
    }

    // ── Stretch helpers ───────────────────────────────────────────

    /** Add stretch at current position. */
    public void stretch() {
        // The no-argument stretch uses factor 1.
        this.layout.addStretch(1);
    }

    /** Add stretch with given factor. */
    public void stretch(int s) {
        this.layout.addStretch(s);
    }

    // ── Accessors ─────────────────────────────────────────────────

    public L layout() {
        return layout;
    }

    public QWidget widget() {
        return parent;
    }
}
