/*
 * Checks that the three elastic easing types reach 0 and 1 exactly at the ends and stay within 0.1
 * of them at 0.01 and 0.99, so neither end has a jump.
 */
package com.github.zenbetro.qtcraft_api.core.animation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QEasingCurveTest {
    @Test
    void elasticCurvesStartAtZeroAndEndAtOneWithoutAJump() {
        for (QEasingCurve.Type type : new QEasingCurve.Type[]{
                QEasingCurve.Type.InElastic, QEasingCurve.Type.OutElastic, QEasingCurve.Type.InOutElastic}) {
            QEasingCurve curve = new QEasingCurve(type);
            assertEquals(0f, curve.ease(0f), type.name());
            assertEquals(0f, curve.ease(0.01f), 0.1f, type.name());
            assertEquals(1f, curve.ease(0.99f), 0.1f, type.name());
            assertEquals(1f, curve.ease(1f), type.name());
        }
    }
}
