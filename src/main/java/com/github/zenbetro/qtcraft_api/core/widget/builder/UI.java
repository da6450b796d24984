package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.layout.Col;
import com.github.zenbetro.qtcraft_api.core.widget.builder.layout.Grid;
import com.github.zenbetro.qtcraft_api.core.widget.builder.layout.Row;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.core.widget.container.QTabWidget;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Entry-point of the static-typed builder.
 */
public final class UI {
    /**
     * Static entry points only, so the class is never instantiated.
     */
    private UI() {}

    /** Build a vertical-layout widget via the typed DSL. */
    public static QWidget column(Consumer<Col> block) {
        QWidget w = new QWidget();
        Col col = new Col(w);
        // The block adds the children, and it does so before the widget is returned.
        block.accept(col);
        return w;
    }

    /** Build a horizontal-layout widget via the typed DSL. */
    public static QWidget row(Consumer<Row> block) {
        QWidget w = new QWidget();
        Row row = new Row(w);
        block.accept(row);
        return w;
    }

    /** Build a grid-layout widget via the typed DSL. */
    public static QWidget grid(Consumer<Grid> block) {
        QWidget w = new QWidget();
        Grid g = new Grid(w);
        block.accept(g);
        return w;
    }

    /** Build a standalone tab widget. */
    public static TabsCfg tabs(Consumer<TabsCfg> block) {
        // The tab widget is not placed in any layout here; callers add cfg.w themselves, as
        // BoxLayoutConfig.tabs does.
        QTabWidget tw = new QTabWidget();
        TabsCfg cfg = new TabsCfg(tw);
        block.accept(cfg);
        return cfg;
    }

    /** Create a full screen rooted on a column layout. */
    public static QWidgetScreen screen(Consumer<Col> content) {
        return new QWidgetScreen() {
            @Override
            protected QMainWindow createRootWindow() {
                QMainWindow win = new QMainWindow();
                win.setCentralWidget(UI.column(content));
                // The window gets a 10% left margin, 80% of the width, and 10 px at the top and
                // bottom; a 400x240 screen gives x 40, y 10, size 320x220.
                win.setGeometry((int) (width * 0.1f), 10, (int) (width * 0.8f), height - 20);
                return win;
            }
        };
    }

    /** Renders each item of the list into a single column. */
    public static <T> QWidget each(List<T> items, BiConsumer<T, Col> renderer) {
        return column(col -> {
            // The renderer runs once per item in list order, always into the same column; an empty
            // list yields an empty column.
            for (int i = 0; i < items.size(); i++) {
                renderer.accept(items.get(i), col);
            }
        });
    }
}
