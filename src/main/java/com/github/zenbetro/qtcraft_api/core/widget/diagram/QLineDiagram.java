/*
 * Plots one or more value series as coloured polylines with dots over a shared scale from 0 to the
 * maximum. It adds four-step horizontal grid lines, value labels on the left axis and optional
 * category labels under the bottom axis. addSeries returns a Series that callers fill through add,
 * and setLabels supplies x labels by column index. paintEvent recomputes the plot area, column
 * positions and scale from the current size and data on each paint. legendEntries exposes series
 * names and colours for a QLegend.
 */
package com.github.zenbetro.qtcraft_api.core.widget.diagram;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QLineDiagram extends QWidget {

    public static class Series {
        public final String name;
        public final QColor color;
        public final List<Float> values = new ArrayList<>();

        public Series(String name, QColor color) {
            this.name = name;
            this.color = color;
        }

        public Series add(float value) {
            // Negative values are clamped to 0, which keeps points on or above the bottom axis.
            // Returning this lets calls be chained.
            values.add(Math.max(0, value));
            return this;
        }
    }

    private final List<Series> series = new ArrayList<>();
    private List<String> xLabels = new ArrayList<>();
    private int padding = 10;
    private int leftMargin = 30;
    private int bottomMargin = 20;
    private int topMargin = 10;
    private int rightMargin = 10;

    public List<QLegend.Entry> legendEntries() {
        List<QLegend.Entry> result = new ArrayList<>();
        for (Series s : series) result.add(new QLegend.Entry(s.name, s.color));
        return result;
    }

    private static final QColor AXIS_COLOR = new QColor(0xFF666666);
    private static final QColor LABEL_COLOR = new QColor(0xFFCCCCCC);
    private static final QColor VALUE_COLOR = QColor.WHITE;
    private static final QColor GRID_COLOR = new QColor(0x33FFFFFF);
    private static final int DOT_RADIUS = 3;

    public void setLabels(String... labels) {
        // Copying into an ArrayList keeps the list resizable, so clear() can empty it. A bare
        // Arrays.asList list is fixed-size, and clear() on it throws
        // UnsupportedOperationException.
        xLabels = new ArrayList<>(Arrays.asList(labels));
        update();
    }

    public Series addSeries(String name, QColor color) {
        Series s = new Series(name, color);
        series.add(s);
        update();
        return s;
    }

    public void clear() {
        series.clear();
        xLabels.clear();
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || series.isEmpty()) return;

        int w = width(), h = height();
        int drawX = padding + leftMargin;
        int drawY = padding + topMargin;
        // With the default margins, a 300x200 widget puts the plot origin at (40,20) with a
        // 240x150 area.
        int drawW = w - drawX - padding - rightMargin;
        int drawH = h - drawY - padding - bottomMargin;
        if (drawW <= 0 || drawH <= 0) return;

        int n = 0;
        // n is the length of the longest series; shorter series use only the first columns.
        for (Series s : series) if (s.values.size() > n) n = s.values.size();
        if (n <= 0) return;
        p.enableClip(0, 0, width(), height());

        float maxVal = 0;
        for (Series s : series) for (float v : s.values) if (v > maxVal) maxVal = v;
        if (maxVal <= 0) maxVal = 1;

        int[] xs = new int[n];
        for (int i = 0; i < n; i++) {
            // The columns are spread evenly: n = 5 with drawW 200 gives offsets 0, 50, 100, 150
            // and 200. With n = 1, 0f/0 is NaN and Math.round(NaN) is 0, so the single column sits
            // at drawX.
            xs[i] = drawX + Math.round((float) i / (n - 1) * drawW);
        }

        p.setColor(GRID_COLOR);
        int gridLines = 4;
        for (int i = 0; i <= gridLines; i++) {
            // Grid lines sit at 0, 25, 50, 75 and 100 percent of maxVal; a maxVal of 80 gives the
            // labels 0, 20, 40, 60 and 80.
            float val = maxVal / gridLines * i;
            int gy = drawY + drawH - Math.round(val / maxVal * drawH);
            p.drawLine(drawX, gy, drawX + drawW, gy);
        }

        p.setColor(VALUE_COLOR);
        for (int i = 0; i <= gridLines; i++) {
            float val = maxVal / gridLines * i;
            int gy = drawY + drawH - Math.round(val / maxVal * drawH);
            // The 0 label is lifted 7 px above its grid line, and each label is right-aligned 4 px
            // left of the axis.
            if (i == 0) gy -= 7;
            String sv = String.valueOf((int) val);
            p.drawText(sv, drawX - p.textWidth(sv) - 4, gy + p.textHeight() / 2 - 2);
        }

        p.setColor(AXIS_COLOR);
        p.drawLine(drawX, drawY, drawX, drawY + drawH);
        p.drawLine(drawX, drawY + drawH, drawX + drawW, drawY + drawH);

        p.setColor(LABEL_COLOR);
        // Labels beyond n or beyond the length of xLabels are skipped, so either one may be
        // shorter than the other.
        for (int i = 0; i < n && i < xLabels.size(); i++) {
            p.drawCenteredText(xLabels.get(i), xs[i], drawY + drawH + 4);
        }

        for (Series s : series) {
            int[] ys = new int[s.values.size()];
            for (int i = 0; i < ys.length; i++) {
                // For example, 40 of max 80 with drawH 150 lands 75 px above the axis.
                ys[i] = drawY + drawH - Math.round(s.values.get(i) / maxVal * drawH);
            }

            p.setColor(s.color);
            for (int i = 0; i < ys.length - 1; i++) {
                p.drawLine(xs[i], ys[i], xs[i + 1], ys[i + 1]);
            }

            for (int i = 0; i < ys.length; i++) {
                // Each point gets a filled 6 by 6 rounded square, then a white circle of radius 3
                // drawn around the same centre.
                p.fillRoundRect(xs[i] - DOT_RADIUS, ys[i] - DOT_RADIUS, DOT_RADIUS * 2, DOT_RADIUS * 2, DOT_RADIUS, s.color);
                p.drawCircle(xs[i], ys[i], DOT_RADIUS, QColor.WHITE);
            }
        }
        p.disableClip();
    }

    @Override
    public QSize sizeHint() { return new QSize(300, 200); }
}
