package com.github.zenbetro.qtcraft_api.core.painting;

import java.util.Objects;

/**
 * Immutable ARGB color (Qt-style QColor).
 *
 * <p><b>Static constants:</b>
 * <ul>
 *   <li>{@link #TRANSPARENT} — {@code QColor(0, 0, 0, 0)}</li>
 *   <li>{@link #WHITE} — {@code QColor(255, 255, 255)}</li>
 *   <li>{@link #BLACK} — {@code QColor(0, 0, 0)}</li>
 *   <li>{@link #RED} — {@code QColor(255, 0, 0)}</li>
 *   <li>{@link #GREEN} — {@code QColor(0, 255, 0)}</li>
 *   <li>{@link #BLUE} — {@code QColor(0, 0, 255)}</li>
 *   <li>{@link #YELLOW} — {@code QColor(255, 255, 0)}</li>
 *   <li>{@link #GRAY} — {@code QColor(128, 128, 128)}</li>
 *   <li>{@link #LIGHT_GRAY} — {@code QColor(192, 192, 192)}</li>
 *   <li>{@link #DARK_GRAY} — {@code QColor(64, 64, 64)}</li>
 * </ul>
 *
 * <p><b>Instance methods:</b>
 * <ul>
 *   <li>{@link #argb()} / {@link #toABGR()} / {@link #alpha()} / {@link #red()} / {@link #green()} / {@link #blue()}
 *       — component accessors</li>
 *   <li>{@link #withAlpha(int)} — new color with same RGB, different alpha</li>
 *   <li>{@link #brighter()} — increase RGB by 32 (capped at 255)</li>
 *   <li>{@link #darker()} — decrease RGB by 32 (floored at 0)</li>
 *   <li>{@link #fromHSV(float, float, float)} / {@link #fromHSVA(float, float, float, float)} — create from HSV values</li>
 *   <li>{@link #equals(Object)} / {@link #hashCode()} / {@link #toString()} — standard equality suite</li>
 * </ul>
 */
public final class QColor {

    /** Fully transparent black ({@code 0x00000000}). */
    public static final QColor TRANSPARENT = new QColor(0, 0, 0, 0);
    /** Opaque white ({@code 0xFFFFFFFF}). */
    public static final QColor WHITE       = new QColor(255, 255, 255);
    /** Opaque black ({@code 0xFF000000}). */
    public static final QColor BLACK       = new QColor(0, 0, 0);
    /** Opaque pure red ({@code 0xFFFF0000}). */
    public static final QColor RED         = new QColor(255, 0, 0);
    /** Opaque pure green ({@code 0xFF00FF00}). */
    public static final QColor GREEN       = new QColor(0, 255, 0);
    /** Opaque pure blue ({@code 0xFF0000FF}). */
    public static final QColor BLUE        = new QColor(0, 0, 255);
    /** Opaque yellow ({@code 0xFFFFFF00}). */
    public static final QColor YELLOW      = new QColor(255, 255, 0);
    /** Opaque mid-gray ({@code 0xFF808080}). */
    public static final QColor GRAY        = new QColor(128, 128, 128);
    /** Opaque light gray ({@code 0xFFC0C0C0}). */
    public static final QColor LIGHT_GRAY  = new QColor(192, 192, 192);
    /** Opaque dark gray ({@code 0xFF404040}). */
    public static final QColor DARK_GRAY   = new QColor(64, 64, 64);

    /**
     * Packed as 0xAARRGGBB. The value is negative whenever alpha is 128 or more, so read channels
     * through the accessors, which shift and mask.
     */
    private final int argb;

    /** Create an opaque color from RGB (alpha = 255). */
    public QColor(int r, int g, int b) {
        this(255, r, g, b);
    }

    /** Create a color with explicit alpha. */
    public QColor(int a, int r, int g, int b) {
        // Each component is masked to its low 8 bits, so out-of-range input wraps instead of
        // clamping: 256 becomes 0 and -1 becomes 255.
        this.argb = ((a & 0xFF) << 24) | ((r & 0xFF) << 16)
                | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /** Create from a packed ARGB integer. */
    public QColor(int argb) {
        // Stored as-is with no default alpha, so new QColor(0xFF0000) is fully transparent red.
        this.argb = argb;
    }

    /** Return the raw ARGB integer (alpha at byte 3, MSB). */
    public int argb() { return argb; }

    /**
     * Convert to ABGR byte order.
     * <p>This method swaps the R and B channels.
     */
    public int toABGR() {
        // Only R and B trade places. For example, 0xFF112233 becomes 0xFF332211.
        int a = alpha();
        int r = red();
        int g = green();
        int b = blue();
        return ((a & 0xFF) << 24) | ((b & 0xFF) << 16)
                | ((g & 0xFF) << 8)  |  (r & 0xFF);
    }

    // ==================== Component getters ====================

    public int alpha()  { return (argb >> 24) & 0xFF; }
    public int red()    { return (argb >> 16) & 0xFF; }
    public int green()  { return (argb >> 8)  & 0xFF; }
    public int blue()   { return argb & 0xFF; }

    // ==================== Utilities ====================

    /** Return a copy with the specified alpha (RGB preserved). */
    public QColor withAlpha(int a) {
        // The new alpha is masked like the constructor's, so 300 becomes 44.
        return new QColor(a, red(), green(), blue());
    }

    /** Lighten by 32 per channel (capped at 255). */
    public QColor brighter() {
        // Alpha is kept. For example, (250, 10, 0) becomes (255, 42, 32).
        return new QColor(alpha(),
                Math.min(255, red() + 32),
                Math.min(255, green() + 32),
                Math.min(255, blue() + 32));
    }

    /** Darken by 32 per channel (floored at 0). */
    public QColor darker() {
        return new QColor(alpha(),
                Math.max(0, red() - 32),
                Math.max(0, green() - 32),
                Math.max(0, blue() - 32));
    }

    /**
     * Create from HSV. Alpha defaults to 255.
     *
     * @param hue 0.0–360.0 (degrees)
     * @param sat 0.0–1.0
     * @param val 0.0–1.0
     */
    public static QColor fromHSV(float hue, float sat, float val) {
        return fromHSVA(hue, sat, val, 1.0f);
    }

    /**
     * Create from HSVA.
     *
     * @param hue   0.0–360.0 (degrees)
     * @param sat   0.0–1.0
     * @param val   0.0–1.0
     * @param alpha 0.0–1.0
     */
    public static QColor fromHSVA(float hue, float sat, float val, float alpha) {
        // The sector is the hue divided by 60, truncated toward zero. Hue 200 gives i = 3 and f ≈
        // 0.33; hue 360 gives f = 0 in sector 0, red again.
        int i = (int) (hue / 60.0f);
        float f = hue / 60.0f - i;
        i %= 6;
        float p = val * (1.0f - sat);
        float q = val * (1.0f - f * sat);
        float t = val * (1.0f - (1.0f - f) * sat);
        float r, g, b;
        switch (i) {
            case 0 -> { r = val; g = t;   b = p;   }
            case 1 -> { r = q;   g = val; b = p;   }
            case 2 -> { r = p;   g = val; b = t;   }
            case 3 -> { r = p;   g = q;   b = val; }
            case 4 -> { r = t;   g = p;   b = val; }
            default -> { r = val; g = p;  b = q;   }
        }
        // Channels are truncated, not rounded, so val 0.5 gives 127 and alpha 1.0 gives 255.
        return new QColor((int) (alpha * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    // ==================== Object methods ====================

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QColor qColor)) return false;
        // Equality depends only on the packed value, so two colors built in different ways are
        // equal when their bytes match.
        return argb == qColor.argb;
    }

    @Override
    public int hashCode() {
        // Hashes the same single int that equals compares, which keeps the two consistent.
        return Objects.hash(argb);
    }

    @Override
    public String toString() {
        return "QColor(" + alpha() + ", " + red() + ", " + green() + ", " + blue() + ")";
    }
}
