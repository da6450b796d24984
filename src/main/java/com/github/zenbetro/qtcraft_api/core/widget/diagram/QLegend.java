/*
 * Draws a vertical list of colour swatches with labels, one fixed-height row per entry, centred in
 * the widget's height. Entries come from addEntry or setEntries, for example from a diagram's
 * legendEntries, and each change requests a repaint.
 */
package com.github.zenbetro.qtcraft_api.core.widget.diagram;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QLegend extends QWidget {

    public static class Entry {
        public final String label;
        public final QColor color;
        public Entry(String label, QColor color) { this.label = label; this.color = color; }
    }

    private final List<Entry> entries = new ArrayList<>();
    private int swatchSize = 10;
    private int rowHeight = 16;

    private static final QColor LABEL_COLOR = new QColor(0xFFCCCCCC);

    public void addEntry(String label, QColor color) {
        entries.add(new Entry(label, color));
        update();
    }

    public void clear() { entries.clear(); update(); }

    public List<Entry> entries() { return Collections.unmodifiableList(entries); }
    /**
     * The given entries are copied into this legend's own list, so later changes to the argument
     * list don't reach the legend.
     */
    public void setEntries(List<Entry> newEntries) { entries.clear(); entries.addAll(newEntries); update(); }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || entries.isEmpty()) return;
        p.enableClip(0, 0, width(), height());

        // The rows are centred vertically: a 48 px height with two 16 px rows starts at y = 8, and
        // each 10 px swatch sits 3 px down in its row. When the rows are taller than the widget,
        // the start is negative and the clip cuts off the overflow.
        int y = (height() - entries.size() * rowHeight) / 2;
        for (Entry e : entries) {
            int sy = y + (rowHeight - swatchSize) / 2;
            p.setColor(e.color);
            p.fillRect(0, sy, swatchSize, swatchSize, e.color);
            p.setColor(LABEL_COLOR);
            p.drawText(e.label, swatchSize + 4, y + rowHeight / 2 - 2);
            y += rowHeight;
        }
        p.disableClip();
    }

    @Override
    public QSize sizeHint() { return new QSize(100, entries.size() * rowHeight); }
}
