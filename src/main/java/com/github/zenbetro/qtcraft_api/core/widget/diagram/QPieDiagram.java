/*
 * Draws a pie chart of non-negative slices, each with a short leader line and a whole-number
 * percentage label. addSlice and clear change the slice list and request a repaint. paintEvent
 * sums the values, reserves a left margin wide enough for the widest label, then sizes the circle
 * and centres it vertically. It then walks the slices in insertion order from angle -π/2, and each
 * slice starts where the previous one ended.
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

/**
 * 饼状图图表。
 *
 * <p>支持标签标注。</p>
 */
public class QPieDiagram extends QWidget {

    public static class Slice {
        public final String label;
        public final float value;
        public final QColor color;

        public Slice(String label, float value, QColor color) {
            this.label = label;
            // Negative input is clamped to zero, so such a slice gets no sweep and cannot shrink
            // the total.
            this.value = Math.max(0, value);
            this.color = color;
        }
    }

    private final List<Slice> slices = new ArrayList<>();
    private int padding = 20;
    private int labelGap = 20;

    public void addSlice(String label, float value, QColor color) {
        slices.add(new Slice(label, value, color));
        update();
    }

    public void clear() {
        slices.clear();
        update();
    }

    /**
     * Builds a fresh list in slice order, so legend colours line up with the drawn sectors.
     */
    public List<QLegend.Entry> legendEntries() {
        List<QLegend.Entry> result = new ArrayList<>();
        for (Slice s : slices) {
            result.add(new QLegend.Entry(s.label, s.color));
        }
        return result;
    }

    /**
     * A read-only view, so edits must go through addSlice or clear, which also trigger a repaint.
     */
    public List<Slice> slices() { return Collections.unmodifiableList(slices); }

    public void setPadding(int padding) {
        this.padding = padding;
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || slices.isEmpty()) return;

        int w = width();
        int h = height();
        if (w <= 0 || h <= 0) return;

        // 统计总和
        float total = 0;
        for (Slice s : slices) total += s.value;
        // Returns when the slices sum to zero, which also avoids dividing by zero in the
        // percentages below.
        if (total <= 0) return;
        p.enableClip(0, 0, width(), height());

        // 先测量最长标签来预留左侧空间
        int maxLabelW = 0;
        for (Slice s : slices) {
            // Uses the same format as the drawn labels so the measured width matches; for example,
            // 1 of a total of 3 gives "33%".
            String pct = String.format("%.0f%%", s.value / total * 100);
            int tw = p.textWidth(pct) + labelGap;
            if (tw > maxLabelW) maxLabelW = tw;
        }
        // The left margin is at least padding; a 25 px label plus the 20 px gap gives 45.
        int margin = Math.max(padding, maxLabelW);
        // Fits the circle into the width left after the margin and right padding, and into the
        // padded height. The 20 px floor can exceed the widget, and the clip set above bounds what
        // gets drawn.
        int pieSize = Math.min(w - margin - padding, h - padding * 2);
        if (pieSize < 20) pieSize = 20;
        int cx = margin + pieSize / 2;
        // Splits leftover height evenly: with h=200, padding 20 and pieSize 120, cy = 20+60+20 =
        // 100.
        int cy = padding + pieSize / 2 + (h - padding * 2 - pieSize) / 2;
        int radius = pieSize / 2 - 2;
        double startAngle = -Math.PI / 2;
        for (Slice s : slices) {
            // Sweep is proportional to value: 1 of a total of 4 gives π/2.
            double sweep = 2 * Math.PI * s.value / total;
            double endAngle = startAngle + sweep;

            // 扇形内部填充
            p.setColor(s.color);
            p.fillSector(cx, cy, radius, startAngle, endAngle);

            // 圆形边框
            p.drawCircle(cx, cy, radius, QColor.WHITE);

            // 中心线到标注位置
            double midAngle = startAngle + sweep / 2;
            // The label anchor sits 14 px beyond the rim, along the slice's bisector.
            int endX = cx + (int)Math.round((radius + 14) * Math.cos(midAngle));
            int endY = cy + (int)Math.round((radius + 14) * Math.sin(midAngle));

            // 牵引线（饼 → 标注）
            p.setColor(s.color);
            p.drawLine(cx + (int)Math.round(radius * Math.cos(midAngle)),
                       cy + (int)Math.round(radius * Math.sin(midAngle)),
                       endX, endY);

            // 标注点
            p.drawCircle(endX, endY, 2, s.color);

            // 标签文字
            String pct = String.format("%.0f%%", s.value / total * 100);
            int tw = p.textWidth(pct);
            // Labels go right of anchors on the right half and left of anchors on the left half.
            int tx = endX + (endX >= cx ? 4 : -tw - 4);
            // 防止超出左边界或右边界
            tx = Math.max(2, Math.min(tx, w - tw - 2));
            p.setColor(LABEL_COLOR);
            p.drawText(pct, tx, endY + p.textHeight() / 2 - 2);

            startAngle = endAngle;
        }

        p.disableClip();
    }

    private static final QColor LABEL_COLOR = new QColor(0xFFCCCCCC);

    @Override
    public QSize sizeHint() { return new QSize(300, 200); }
}
