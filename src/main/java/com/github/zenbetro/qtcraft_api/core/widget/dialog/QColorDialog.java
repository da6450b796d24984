/*
 * Builds two non-blocking colour-picker overlays inside a QFloatingWidget attached to the top of
 * the caller's widget tree, and reports the choice through Callback when OK or Cancel is clicked.
 * getColor offers a fixed grid of preset swatches, while getColorRect offers a saturation/value
 * square, a hue bar and an alpha slider. In both, the working colour lives in one-element arrays
 * captured by anonymous widgets and lambdas. Paint handlers read these arrays on every repaint,
 * and mouse handlers write them and then request repaints of whatever depends on them. Each method
 * returns as soon as the widgets are built, and the result arrives only through the callback.
 */
package com.github.zenbetro.qtcraft_api.core.widget.dialog;

import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.layouts.QGridLayout;
import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.layouts.QVBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFloatingWidget;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;

import net.minecraft.network.chat.Component;

/**
 * Color dialog.
 *
 * <p>Non-blocking: creates a {@link QFloatingWidget} with a color
 * swatch grid, and returns immediately.
 *
 * <pre>{@code
 * QColorDialog.getColor(this, QColor.RED, (color, ok) -> {
 *     if (ok) setTextColor(color);
 * });
 * }</pre>
 */
public class QColorDialog {

    /** Callback for color selection results. */
    @FunctionalInterface
    public interface Callback {
        /**
         * Receives the chosen colour and whether OK (true) or Cancel (false) was clicked. getColor
         * passes the colour held at click time in both cases. getColorRect passes the HSV-built
         * colour on OK and the unchanged initial colour on Cancel.
         */
        void onResult(QColor color, boolean accepted);
    }

    /** Preset swatch colors shown in the grid. */
    private static final QColor[] SWATCHES = {
            QColor.BLACK, new QColor(0xFF444444), QColor.GRAY, QColor.LIGHT_GRAY, QColor.WHITE,
            new QColor(0xFF8B4513), new QColor(0xFFFF6347), new QColor(0xFFFF4500), new QColor(0xFFFF8C00), new QColor(0xFFFFD700),
            new QColor(0xFFADFF2F), new QColor(0xFF00FF00), new QColor(0xFF32CD32), new QColor(0xFF00CED1), new QColor(0xFF00BFFF),
            new QColor(0xFF1E90FF), new QColor(0xFF4169E1), new QColor(0xFF4B0082), new QColor(0xFF9400D3), new QColor(0xFFFF1493),
            new QColor(0xFF696969), new QColor(0xFFA0522D), new QColor(0xFFFF6B6B), new QColor(0xFFFFA07A), new QColor(0xFFFFDAB9),
            new QColor(0xFFF0E68C), new QColor(0xFFBDB76B), new QColor(0xFF6B8E23), new QColor(0xFF2E8B57), new QColor(0xFF4682B4),
            new QColor(0xFF5F9EA0), new QColor(0xFF7B68EE), new QColor(0xFF9370DB), new QColor(0xFFDB7093), new QColor(0xFFDDA0DD)
    };

    /**
     * Open the color picker dialog.
     *
     * @param parent  widget used to locate the overlay root
     * @param initial the starting color shown in picker
     * @param cb      callback invoked with the result
     */
    public static void getColor(QWidget parent, QColor initial, Callback cb) {
        // rootOf climbs widgetParent links to the topmost ancestor and returns null only when
        // parent itself is null, so this return covers the null-parent case: nothing is shown and
        // the callback is never called.
        QWidget root = rootOf(parent);
        if (root == null) return;

        // One-element array so the swatch handlers and button lambdas, which may only capture
        // effectively final locals, can share and replace the selected colour. initial must not be
        // null, because swatch painting calls argb() on this slot.
        QColor[] colorHolder = {initial};

        // Use parent dimensions for dialog sizing
        int pw = parent.width();
        int ph = parent.height();

        // The overlay is attached to the root but sized from the parent's width and height, not
        // the root's.
        QFloatingWidget fw = new QFloatingWidget(root, pw, ph);
        fw.contentLayout().setSpacing(6);

        // Title
        QLabel title = new QLabel(Component.literal("Select Color"));
        title.setTextColor(new QColor(0xFFFFAA00));
        fw.contentLayout().addWidget(title);

        // Current color preview
        QWidget preview = new QWidget() {
            @Override
            protected void paintEvent(QPaintEvent e) {
                QPainter p = e.painter();
                if (p == null) return;
                // Reads the shared slot on every paint, so a swatch click only has to call
                // update() for the new colour to show.
                p.fillRect(0, 0, width(), height(), colorHolder[0]);
                p.setColor(new QColor(0xFF444444));
                p.drawRect(0, 0, width() - 1, height() - 1);
            }
        };
        preview.setFixedHeight(24);
        fw.contentLayout().addWidget(preview);

        // Color swatches in a grid (7 columns)
        QGridLayout grid = new QGridLayout();
        grid.setSpacing(2);
        // The 35 swatches in 7 columns fill exactly 5 rows.
        int cols = 7;
        for (int i = 0; i < SWATCHES.length; i++) {
            QColor swatchColor = SWATCHES[i];
            QWidget swatch = new QWidget() {
                @Override
                protected void mousePressEvent(QMouseEvent ev) {
                    // Any mouse button selects, because no button check is made here.
                    colorHolder[0] = swatchColor;
                    // Repaints the preview and this swatch so that its fill and white border
                    // reflect the new selection.
                    preview.update();
                    this.update();
                }
                @Override
                protected void paintEvent(QPaintEvent e) {
                    QPainter p = e.painter();
                    if (p == null) return;
                    p.fillRect(0, 0, width(), height(), swatchColor);
                    // Selection is decided by comparing packed ARGB values, so an initial colour
                    // equal to a preset shows that swatch as selected from the first paint, before
                    // any click.
                    boolean sel = colorHolder[0].argb() == swatchColor.argb();
                    p.setColor(sel ? QColor.WHITE : new QColor(0xFF333333));
                    p.drawRect(0, 0, width() - 1, height() - 1);
                }
            };
            swatch.setFixedSize(20, 20);
            // Row-major placement: i / 7 gives the row and i % 7 the column, so swatch 17 lands in
            // row 2, column 3.
            grid.addWidget(swatch, i / cols, i % cols);
        }
        // Stretch factor 1 lets the grid take the spare vertical space in the content layout.
        fw.contentLayout().addLayout(grid, 1);

        // Button row
        QWidget btnContainer = new QWidget();
        QHBoxLayout btnRow = new QHBoxLayout(btnContainer);
        btnRow.setSpacing(8);
        // The leading stretch takes the free width, so OK and Cancel sit together after it.
        btnRow.addStretch(1);

        QPushButton okBtn = new QPushButton(Component.literal("OK"));
        okBtn.setFixedWidth(60);
        okBtn.setOnClick(() -> {
            // The callback runs before dismissal and is skipped when cb is null. The overlay is
            // dismissed either way.
            if (cb != null) cb.onResult(colorHolder[0], true);
            fw.dismiss();
        });

        QPushButton cancelBtn = new QPushButton(Component.literal("Cancel"));
        cancelBtn.setFixedWidth(60);
        cancelBtn.setOnClick(() -> {
            // Cancel also reports the currently held colour, with accepted set to false, so
            // callers must check the flag rather than compare colours.
            if (cb != null) cb.onResult(colorHolder[0], false);
            fw.dismiss();
        });

        btnRow.addWidget(okBtn);
        btnRow.addWidget(cancelBtn);
        fw.contentLayout().addWidget(btnContainer);
    }

    /**
     * Rect Color Picker: hue bar + saturation/value square + alpha slider.
     *
     * @param parent  the parent widget used to locate the root overlay
     * @param initial the starting color
     * @param cb      callback invoked with (resultColor, accepted)
     */
    public static void getColorRect(QWidget parent, QColor initial, Callback cb) {
        // Same root lookup as getColor: a null parent shows nothing.
        QWidget root = rootOf(parent);
        if (root == null) return;

        // HSV state
        float[] hue = {0.0f};
        // The HSV components and alpha live in one-element arrays shared by the paint handlers,
        // mouse handlers, slider slot and button lambdas. Hue is in degrees below 360, saturation
        // and value run 0..1, and alpha runs 0..255. The starting hue, saturation and value are
        // overwritten by the conversion block below.
        float[] saturation = {1.0f};
        float[] value = {1.0f};
        int[] alpha = {initial.alpha()};
        // Drag flags are set on a left press inside a widget, checked on every move and cleared on
        // left release. They keep moves from changing the colour when no drag began in that
        // widget.
        final boolean[] svDragging = new boolean[1];
        final boolean[] hueDragging = new boolean[1];

        // Fixed square size. setSVFromPoint divides by width-1 and height-1, so these sizes give
        // divisors of 149 and 99 and keep them non-zero.
        final int PICKER_W = 150;
        final int PICKER_H = 100;
        final int HUE_BAR_H = 16;

        QFloatingWidget fw = new QFloatingWidget(root, parent.width(), parent.height());
        QVBoxLayout layout = new QVBoxLayout(fw.contentPanel());
        layout.setSpacing(6);

        QLabel title = new QLabel(Component.literal("Rect Color Picker"));
        title.setTextColor(new QColor(0xFFFFAA00));
        layout.addWidget(title);

        // ---------- Initialize HSV from initial color ----------
        {
            // RGB-to-HSV conversion. Value is the largest channel over 255. Saturation is the
            // channel spread over the largest channel, or 0 for black to avoid dividing by zero.
            // Hue is chosen by which channel is largest. For example, (255, 128, 0) gives value 1,
            // saturation 1 and hue 60 * (128/255) ≈ 30.1.
            int r = initial.red(), g = initial.green(), b = initial.blue();
            int cmax = Math.max(r, Math.max(g, b));
            int cmin = Math.min(r, Math.min(g, b));
            float diff = cmax - cmin;
            value[0] = cmax / 255f;
            saturation[0] = cmax == 0 ? 0 : diff / cmax;
            float h = 0;
            // diff 0 means a grey, where hue is undefined, so it stays 0.
            if (diff != 0) {
                if (cmax == r) h = 60 * (((g - b) / diff) % 6);
                else if (cmax == g) h = 60 * (((b - r) / diff) + 2);
                else h = 60 * (((r - g) / diff) + 4);
            }
            // The red branch can go negative because Java's % keeps the dividend's sign. For
            // example, (255, 0, 128) gives 60 * (-128/255) ≈ -30.1, which becomes ≈ 329.9 here.
            if (h < 0) h += 360;
            hue[0] = h;
        }

        // ---------- Preview row ----------
        QWidget previewRow = new QWidget();
        QHBoxLayout previewRowLayout = new QHBoxLayout(previewRow);
        // Preview swatch (fills available space)
        QWidget preview = new QWidget() {
            @Override
            protected void paintEvent(QPaintEvent e) {
                QPainter p = e.painter();
                if (p == null) return;
                // Rebuilds the colour from the shared HSV and alpha on each paint, with alpha
                // mapped from 0..255 to 0..1.
                p.fillRect(0, 0, width(), height(),
                        QColor.fromHSVA(hue[0], saturation[0], value[0], alpha[0] / 255f));
                p.setColor(new QColor(0xFF444444));
                p.drawRect(0, 0, width() - 1, height() - 1);
            }
        };
        preview.setFixedHeight(24);
        // Stretch factor 1 gives the preview whatever width the fixed 80-pixel hex label leaves.
        previewRowLayout.addWidget(preview, 1);

        // Compact HEX label beside preview (width fixed, won't expand)
        QLabel hexLabel = new QLabel(Component.literal(""));
        hexLabel.setFixedWidth(80);
        previewRowLayout.addWidget(hexLabel);

        layout.addWidget(previewRow);

        // Preview refresh (also updates hex label)
        Runnable refreshPreview = () -> {
            // Repaints the preview and rewrites the hex label from the same HSV-built colour.
            // Every path that changes hue, saturation, value or alpha calls this. %02X pads each
            // byte to two hex digits, so alpha 10 prints as A:0A, followed by two spaces and
            // #RRGGBB from the rebuilt colour's channels.
            preview.update();
            QColor c = QColor.fromHSVA(hue[0], saturation[0], value[0], alpha[0] / 255f);
            hexLabel.setText(Component.literal(String.format("A:%02X  #%02X%02X%02X", alpha[0],
                    c.red(), c.green(), c.blue())));
        };

        // ---------- SV Square + Alpha Slider side by side ----------
        QWidget pickerRow = new QWidget();
        QHBoxLayout pickerRowLayout = new QHBoxLayout(pickerRow);
        pickerRowLayout.setContentsMargins(0, 0, 0, 0);
        pickerRowLayout.setSpacing(6);

        // Saturation/value square: saturation grows to the right, value grows upwards
        QWidget svSquare = new QWidget() {
            {
                // The fixed size keeps the cell maths and setSVFromPoint's divisors constant.
                setFixedSize(PICKER_W, PICKER_H);
            }

            @Override
            protected void paintEvent(QPaintEvent e) {
                QPainter p = e.painter();
                if (p == null) return;
                int w = width(), h = height();
                // The gradient is drawn as a 36 by 24 grid of flat cells rather than pixel by
                // pixel.
                int cols = 36, rows = 24;
                // Hue is truncated to whole degrees for the gradient only. The preview and the
                // result use the exact float.
                int curHue = (int) hue[0];
                for (int row = 0; row < rows; row++) {
                    // The top row has value 1 and the bottom row value 0, because rows-1 is the
                    // divisor.
                    float v = 1f - (float) row / (rows - 1);
                    int cy = row * h / rows;
                    int ch = (row + 1) * h / rows - cy;
                    for (int col = 0; col < cols; col++) {
                        float s = (float) col / (cols - 1);
                        // Cell edges come from col * w / cols, so rounding never leaves gaps and
                        // the widths sum to w. With w = 150, column 4 spans 16..20 (4 pixels) and
                        // column 5 spans 20..25 (5 pixels).
                        int cx = col * w / cols;
                        int cw = (col + 1) * w / cols - cx;
                        p.fillRect(cx, cy, cw, ch, QColor.fromHSVA(curHue, s, v, 1f));
                    }
                }
                // Selector circle
                int sx = (int) (saturation[0] * width());
                // The selector centre maps saturation across the width and value down the height,
                // mirroring setSVFromPoint except for its width-1 and height-1 divisors. The
                // white, black and white circles form a ring that shows against any cell colour.
                int sy = (int) ((1 - value[0]) * height());
                p.setColor(QColor.WHITE);
                p.drawCircle(sx, sy, 4);
                p.setColor(QColor.BLACK);
                p.drawCircle(sx, sy, 3);
                p.setColor(QColor.WHITE);
                p.drawCircle(sx, sy, 1);
            }

            // Points are clamped to 0..size-1 and divided by size-1, so the last column gives
            // saturation 1 and the bottom row value 0.
            void setSVFromPoint(int mx, int my) {
                // Clamping pins points outside the square to its edge. With the 150 by 100 size, x
                // = -20 gives saturation 0 and y = 500 gives value 0.
                int px = mx, py = my;
                if (px < 0) px = 0;
                if (px >= width()) px = width() - 1;
                if (py < 0) py = 0;
                if (py >= height()) py = height() - 1;
                saturation[0] = (float) px / (width() - 1);
                value[0] = 1f - (float) py / (height() - 1);
                // Repaints the square so the selector moves, then refreshes the preview and hex
                // label.
                update();
                refreshPreview.run();
            }

            @Override
            protected void mousePressEvent(QMouseEvent ev) {
                // Only a left press starts a drag. The press point is applied at once, so a click
                // without movement still selects.
                if (ev.button() == QMouseEvent.Button.Left) {
                    svDragging[0] = true;
                    // Paired with releaseMouse in mouseReleaseEvent once the drag flag is cleared.
                    grabMouse(this);
                    setSVFromPoint(ev.x(), ev.y());
                }
            }

            @Override
            protected void mouseMoveEvent(QMouseEvent ev) {
                if (svDragging[0]) {
                    setSVFromPoint(ev.x(), ev.y());
                }
            }

            @Override
            protected void mouseReleaseEvent(QMouseEvent ev) {
                // Only a left release ends the drag, so releasing another button mid-drag leaves
                // it running.
                if (svDragging[0] && ev.button() == QMouseEvent.Button.Left) {
                    svDragging[0] = false;
                    releaseMouse();
                }
            }
        };
        pickerRowLayout.addWidget(svSquare);

        // Alpha slider column: label + vertical slider + value label
        QWidget alphaCol = new QWidget();
        // The alpha column is pinned to 18 pixels wide and to the square's height, so the two line
        // up in the row.
        alphaCol.setFixedSize(18, PICKER_H);
        QVBoxLayout alphaColLayout = new QVBoxLayout(alphaCol);
        alphaColLayout.setContentsMargins(0, 0, 0, 0);
        alphaColLayout.setSpacing(2);
        QLabel alphaLabel = new QLabel(Component.literal("A"));
        alphaLabel.setAlignment(QLabel.Alignment.Center);
        alphaColLayout.addWidget(alphaLabel, 0);
        QSlider alphaSlider = new QSlider();
        alphaSlider.setOrientation(QSlider.Orientation.Vertical);
        // The slider range matches the 0..255 alpha byte, and the slider starts at the initial
        // colour's alpha.
        alphaSlider.setRange(0, 255);
        alphaSlider.setValue(alpha[0]);
        // Takes 35 pixels off the 100-pixel column, leaving room for the labels above and below
        // the slider.
        alphaSlider.setFixedHeight(PICKER_H - 35);
        QLabel alphaValLabel = new QLabel(Component.literal(String.valueOf(alpha[0])));
        alphaValLabel.setAlignment(QLabel.Alignment.Center);
        // Each VALUE_CHANGED writes the new alpha into the shared slot, updates the numeric label
        // and refreshes the preview. Hue, saturation and value are untouched.
        alphaSlider.connect(QSlider.VALUE_CHANGED, alphaSlider,
                SignalSlotUtil.createSlotConsumer("alphaRefresh", (self, val) -> {
                    alpha[0] = val;
                    alphaValLabel.setText(Component.literal(String.valueOf(val)));
                    refreshPreview.run();
                }));
        alphaColLayout.addWidget(alphaSlider, 1);
        alphaColLayout.addWidget(alphaValLabel, 0);
        pickerRowLayout.addWidget(alphaCol);

        layout.addWidget(pickerRow);

        // ---------- Hue bar ----------
        QWidget hueBar = new QWidget() {
            {
                setFixedHeight(HUE_BAR_H);
            }

            @Override
            protected void paintEvent(QPaintEvent e) {
                QPainter p = e.painter();
                if (p == null) return;
                int w = width(), h = height();
                int steps = 48;
                for (int i = 0; i < steps; i++) {
                    // Each step advances 7.5 degrees, so the last cell starts at 352.5 and 360 is
                    // never drawn.
                    float hu = (float) i / steps * 360f;
                    int ix = i * w / steps;
                    int iw = (i + 1) * w / steps - ix;
                    p.fillRect(ix, 0, iw, h, QColor.fromHSVA(hu, 1f, 1f, 1f));
                }
                // Selector line at current hue position
                int hx = (int) (hue[0] / 360f * width());
                // The marker's x is hue's share of 360 degrees across the width. A white 4-pixel
                // frame around a black 2-pixel one keeps it visible on any hue.
                p.setColor(QColor.WHITE);
                p.drawRect(hx - 2, 0, 4, h - 1);
                p.setColor(QColor.BLACK);
                p.drawRect(hx - 1, 1, 2, h - 3);
            }

            void setHueFromPoint(int mx) {
                int px = mx;
                if (px < 0) px = 0;
                if (px >= width()) px = width() - 1;
                // Clamping to width-1 keeps hue below 360. For example, on a 200-pixel bar, x = 50
                // gives 90 degrees.
                hue[0] = (float) px / width() * 360f;
                update();
                // The square's gradient depends on hue, so it is repainted too.
                svSquare.update();
                refreshPreview.run();
            }

            @Override
            protected void mousePressEvent(QMouseEvent ev) {
                if (ev.button() == QMouseEvent.Button.Left) {
                    hueDragging[0] = true;
                    grabMouse(this);
                    setHueFromPoint(ev.x());
                }
            }

            @Override
            protected void mouseMoveEvent(QMouseEvent ev) {
                if (hueDragging[0]) {
                    setHueFromPoint(ev.x());
                }
            }

            @Override
            protected void mouseReleaseEvent(QMouseEvent ev) {
                if (hueDragging[0] && ev.button() == QMouseEvent.Button.Left) {
                    hueDragging[0] = false;
                    releaseMouse();
                }
            }
        };
        layout.addWidget(hueBar);

        // Fills the hex label, which was created empty, with the initial colour's text once the
        // HSV conversion has run.
        refreshPreview.run();

        // ---------- Button row ----------
        QWidget btnRow = new QWidget();
        QHBoxLayout btnLayout = new QHBoxLayout(btnRow);
        btnLayout.setSpacing(8);
        btnLayout.addStretch(1);

        QPushButton okBtn = new QPushButton(Component.literal("OK"));
        okBtn.setFixedWidth(60);
        okBtn.setOnClick(() -> {
            // OK rebuilds the colour from the final HSV and alpha values.
            if (cb != null) cb.onResult(QColor.fromHSVA(hue[0], saturation[0], value[0], alpha[0] / 255f), true);
            fw.dismiss();
        });

        QPushButton cancelBtn = new QPushButton(Component.literal("Cancel"));
        cancelBtn.setFixedWidth(60);
        cancelBtn.setOnClick(() -> {
            // Cancel hands back the untouched initial colour.
            if (cb != null) cb.onResult(initial, false);
            fw.dismiss();
        });

        btnLayout.addWidget(okBtn);
        btnLayout.addWidget(cancelBtn);
        layout.addWidget(btnRow);
    }

    /**
     * Walks widgetParent links to the topmost widget. Returns the input itself when it has no
     * parent, and null only for null input.
     */
    private static QWidget rootOf(QWidget w) {
        while (w != null && w.widgetParent() != null) w = w.widgetParent();
        return w;
    }
}
