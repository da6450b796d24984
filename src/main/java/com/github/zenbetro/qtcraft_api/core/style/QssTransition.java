/*
 * Immutable record of one style transition: a property name, a duration in milliseconds and an
 * easing curve type, each read through an accessor.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;

public class QssTransition {

    private final String property;
    private final int duration;
    private final QEasingCurve.Type easing;

    public QssTransition(String property, int duration, QEasingCurve.Type easing) {
        this.property = property;
        this.duration = duration;
        this.easing = easing;
    }

    public String property() { return property; }
    public int duration() { return duration; }
    public QEasingCurve.Type easing() { return easing; }

    @Override
    public String toString() {
        // Builds the property, a space, the duration with an "ms" suffix, a space, then the
        // easing's text form.
        return property + " " + duration + "ms " + easing;
    }
}
