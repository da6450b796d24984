package com.github.zenbetro.qtcraft_api.core.widget.builder;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import org.junit.jupiter.api.Test;

class UITest {
    @Test
    void columnRowAndGridBuildersLayOutTheTreeTheyBuild() {
        QWidget[] w = new QWidget[2];
        QWidget root = UI.column(col -> {
            col.spacing(4);
            col.label("title");
            col.row(row -> {
                row.button("OK", () -> { });
                row.stretch();
                w[0] = row.button("Go", () -> { }).widget();
            });
            col.grid(g -> g.at(g.label("ab"), 0, 0).at(w[1] = g.button("LONGER_TEXT", () -> { }).widget(), 1, 0, 1, 2));
        });
        root.resize(200, 100);
        // The row (24 high) comes after the 20 px title and 4 px of spacing; its stretch pushes
        // "Go" to the right end. The grid comes next, its spanning button in the second row.
        assertSame(root, w[0].widgetParent().widgetParent());
        assertEquals(new QRect(160, 0, 40, 24), w[0].geometry());
        assertEquals(new QPoint(0, 24), w[0].widgetParent().pos());
        assertEquals(new QPoint(0, 52 + 26), w[1].mapToGlobal(QPoint.ZERO));
        assertEquals(104, w[1].width());
    }
}
