/*
 * Checks that hue 360, at full saturation and value, wraps back to opaque red.
 */
package com.github.zenbetro.qtcraft_api.core.painting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QColorTest {
    @Test
    void hueAtItsUpperBoundIsRedAgain() {
        assertEquals(0xFFFF0000, QColor.fromHSV(360, 1, 1).argb());
    }
}
