/*
 * Draws a circular menu split into equal pie sectors, one per added label and callback, colored in
 * turn from a palette of eight. sectorAt turns a pointer position into a sector index using its
 * distance and angle from the widget's center. That index drives both the hover highlight and
 * clicks. A left click on a sector emits SECTOR_CLICKED with its index and then runs that sector's
 * callback.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

public class QRadialMenu extends QWidget {

    /**
     * Carries the clicked sector's index, counted from 0 in the order sectors were added.
     */
    public static final SignalKeyConsumer<Integer> SECTOR_CLICKED =
            SignalSlotUtil.createSignalConsumer("radialSectorClicked");

    private int radius = 80;
    private final List<Sector> sectors = new ArrayList<>();
    private int hoveredIndex = -1;
    private static final QColor SEPARATOR = new QColor(0xFF333333);
    private static final QColor[] COLORS = {
        new QColor(0xFFE74C3C), new QColor(0xFF3498DB), new QColor(0xFF2ECC71),
        new QColor(0xFFF39C12), new QColor(0xFF9B59B6), new QColor(0xFF1ABC9C),
        new QColor(0xFFE67E22), new QColor(0xFF2980B9)
    };

    private static class Sector {
        String label;
        Runnable onClick;
        QColor color;
    }

    public QRadialMenu() {
        setFocusPolicy(FocusPolicy.NoFocus);
    }

    public void addSector(String label, Runnable onClick) {
        Sector s = new Sector();
        s.label = label; s.onClick = onClick;
        // Colors cycle, so the ninth sector reuses the first color.
        s.color = COLORS[sectors.size() % COLORS.length];
        sectors.add(s);
        update();
    }

    public void setRadius(int r) {
        this.radius = Math.max(20, r);
        // Two radii plus 4 leave room for the border circle drawn at radius + 1. A radius of 80
        // gives 164 by 164.
        setFixedSize(radius * 2 + 4, radius * 2 + 4);
        update();
    }

    public int sectorCount() { return sectors.size(); }

    public int hoveredSector() { return hoveredIndex; }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        int idx = sectorAt(event.x(), event.y());
        if (idx != hoveredIndex) { hoveredIndex = idx; update(); }
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Only the left button selects; other presses are left unaccepted.
        if (event.button() != QMouseEvent.Button.Left) return;
        int idx = sectorAt(event.x(), event.y());
        if (idx >= 0 && idx < sectors.size()) {
            // The signal is emitted before the callback runs.
            emit(SECTOR_CLICKED, idx);
            Runnable cb = sectors.get(idx).onClick;
            if (cb != null) cb.run();
            event.accept();
        }
    }

    @Override
    protected void hoverEnterEvent(QEvent event) { update(); }

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        hoveredIndex = -1; update();
    }

    private int sectorAt(int px, int py) {
        int cx = width() / 2, cy = height() / 2;
        double dx = px - cx, dy = py - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Points beyond the radius map to -1, and so does every point when there are no sectors.
        if (dist > radius || sectors.isEmpty()) return -1;
        // Screen y grows downward, so angles increase clockwise from the positive x axis.
        double angle = Math.atan2(dy, dx);
        if (angle < 0) angle += 2 * Math.PI;
        double sweep = 2 * Math.PI / sectors.size();
        // With 4 sectors each sweep is π/2. A point straight below the center has angle π/2 and
        // falls in sector 1.
        int idx = (int)(angle / sweep);
        // Keeps the index at n - 1 if rounding brings angle / sweep up to n.
        return Math.min(idx, sectors.size() - 1);
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || sectors.isEmpty()) return;
        int w = width(), h = height();
        int cx = w / 2, cy = h / 2;

        p.enableClip(0, 0, w, h);

        int n = sectors.size();
        double sweep = 2 * Math.PI / n;
        for (int i = 0; i < n; i++) {
            double startA = i * sweep;
            double endA = (i + 1) * sweep;
            QColor fill = sectors.get(i).color;
            if (i == hoveredIndex) fill = fill.brighter();
            p.fillSector(cx, cy, radius, startA, endA, fill);
        }

        // Separator lines
        p.setColor(SEPARATOR);
        for (int i = 0; i < n; i++) {
            double a = i * sweep;
            // Each line follows a sector's start angle, marking the boundaries between sectors.
            int sx = cx + (int) (radius * Math.cos(a));
            int sy = cy + (int) (radius * Math.sin(a));
            p.drawLine(cx, cy, sx, sy);
        }

        // Border + center hub
        p.drawCircle(cx, cy, radius + 1, SEPARATOR);
        p.drawCircle(cx, cy, 4, SEPARATOR);

        // Labels
        p.setColor(QColor.WHITE);
        for (int i = 0; i < n; i++) {
            double midA = (i + 0.5) * sweep;
            // Labels sit at 62% of the radius, on each sector's middle angle.
            double labelR = radius * 0.62;
            int lx = cx + (int) (labelR * Math.cos(midA));
            int ly = cy + (int) (labelR * Math.sin(midA));
            if (sectors.get(i).label != null) {
                p.drawCenteredText(sectors.get(i).label, lx, ly);
            }
        }

        p.disableClip();
    }

    @Override
    public QSize sizeHint() { return new QSize(radius * 2 + 4, radius * 2 + 4); }

    /**
     * 44 is the smallest allowed radius, 20, times two plus 4.
     */
    @Override
    public QSize minimumSizeHint() { return new QSize(44, 44); }
}
