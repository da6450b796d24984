/*
 * Draws a bar chart of labelled, coloured values scaled against the largest one, with a baseline
 * axis, each bar's integer value above it and its label below. addBar and clear change the list
 * and request a repaint. paintEvent recomputes every size from the current width, height and data
 * on each paint, so nothing is cached between paints. legendEntries lets a QLegend show the same
 * labels and colours.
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

public class QBarDiagram extends QWidget {

    public static class BarItem {
        public final String label;
        public final float value;
        public final QColor color;

        public BarItem(String label, float value, QColor color) {
            this.label = label;
            this.value = value;
            this.color = color;
        }
    }

    private final List<BarItem> items = new ArrayList<>();
    private int padding = 10;
    private int barSpacing = 8;
    private int bottomMargin = 20;
    private int topMargin = 20;

    private static final QColor AXIS_COLOR = new QColor(0xFF666666);
    private static final QColor LABEL_COLOR = new QColor(0xFFCCCCCC);
    private static final QColor VALUE_COLOR = QColor.WHITE;

    public void addBar(String label, float value, QColor color) {
        // Negative values are clamped to 0, so a bar never extends below the baseline.
        items.add(new BarItem(label, Math.max(0, value), color));
        update();
    }

    public void clear() {
        items.clear();
        update();
    }

    public List<QLegend.Entry> legendEntries() {
        List<QLegend.Entry> result = new ArrayList<>();
        for (BarItem item : items) {
            result.add(new QLegend.Entry(item.label, item.color));
        }
        return result;
    }

    public List<BarItem> items() { return Collections.unmodifiableList(items); }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || items.isEmpty()) return;

        int w = width(), h = height();

        float maxVal = 0;
        for (BarItem item : items) if (item.value > maxVal) maxVal = item.value;
        // When every value is 0, maxVal becomes 1, so the height division stays finite and all
        // bars get zero height.
        if (maxVal <= 0) maxVal = 1;

        int drawW = w - padding * 2;
        // The default 200 px height leaves 200 - 10 - 20 - 20 = 150 px for bar heights.
        int drawH = h - padding - bottomMargin - topMargin;
        if (drawW <= 0 || drawH <= 0) return;
        p.enableClip(0, 0, width(), height());

        // The bar width is what is left after the gaps, shared equally: 300 px wide with 3 bars
        // gives (280 - 16) / 3 = 88 px each. It never drops below 1 px, however many bars there
        // are.
        int barW = Math.max(1, (drawW - barSpacing * (items.size() - 1)) / items.size());
        int x = padding;
        int baseY = h - padding - bottomMargin;

        p.setColor(AXIS_COLOR);
        p.drawLine(padding, baseY, w - padding, baseY);

        for (BarItem item : items) {
            // For example, value 50 of max 100 with drawH 150 gives 75 px, drawn upward from
            // baseY.
            int barH = Math.round(item.value / maxVal * drawH);
            int barY = baseY - barH;

            p.fillRoundRect(x, barY, barW, barH, 3, item.color);
            p.drawRoundRect(x, barY, barW, barH, 3, 1, item.color.darker());

            p.setColor(VALUE_COLOR);
            // The cast truncates toward zero, so 12.9 is shown as 12.
            String val = String.valueOf((int) item.value);
            p.drawCenteredText(val, x + barW / 2, barY - 4);

            p.setColor(LABEL_COLOR);
            p.drawCenteredText(item.label, x + barW / 2, baseY + 4);

            x += barW + barSpacing;
        }
        p.disableClip();
    }

    @Override
    public QSize sizeHint() { return new QSize(300, 200); }
}
