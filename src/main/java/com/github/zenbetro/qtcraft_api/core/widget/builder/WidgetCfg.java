package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import net.minecraft.network.chat.Component;

/** Base wrapper returned by the DSL widget factories. Wraps a real {@link QWidget}. */
public class WidgetCfg<W extends QWidget, C extends WidgetCfg<W, C>> {
    /**
     * The field is final, so a config stays tied to the one widget it was created with.
     */
    public final W w;

    public WidgetCfg(W w) { this.w = w; }

    /** Keep this widget's enabled state in sync with a boolean property. */
    public C bindEnabled(QProperty<Boolean> prop) {
        w.bindEnabled(prop);
        // The unchecked cast is correct only while every subclass passes itself as C, as
        // TableViewCfg does.
        return (C) this;
    }

    /** Bind {@code setVisible} to a boolean property. */
    public C bindVisible(QProperty<Boolean> prop) {
        // The current value is applied first, so the widget matches before any change fires; the
        // listener is never removed here.
        w.setVisible(prop.get());
        prop.onChange(v -> w.setVisible(v));
        return (C) this;
    }

    /** Apply a QSS stylesheet to this widget. */
    public C style(String qss) {
        w.setStyleSheet(qss);
        return (C) this;
    }

    /** Set fixed size. */
    public C fixedSize(int w, int h) {
        // The parameter w shadows the field, so the widget is reached through this.w.
        this.w.setFixedSize(w, h);
        return (C) this;
    }

    /** Set fixed width only. */
    public C fixedWidth(int w) {
        this.w.setFixedWidth(w);
        return (C) this;
    }

    /** Set fixed height only. */
    public C fixedHeight(int h) {
        this.w.setFixedHeight(h);
        return (C) this;
    }

    /** Set minimum size. */
    public C minSize(int w, int h) {
        this.w.setMinimumSize(w, h);
        return (C) this;
    }

    /** Set maximum size. */
    public C maxSize(int w, int h) {
        this.w.setMaximumSize(w, h);
        return (C) this;
    }

    /** Set tooltip text. */
    public C tooltip(String text) {
        // Text is wrapped as a literal Component, so no translation lookup takes place.
        w.setToolTip(WidgetTooltip.create(Component.literal(text)));
        return (C) this;
    }

    /** Get animation configuration for this widget. */
    public AnimConfig<W, C> animate() {
        return new AnimConfig<>(w, (C) this);
    }

    /** Return the underlying widget. */
    public W widget() { return w; }
}
