/*
 * Builder step for gradient buttons. It sets the click action, the two gradient end colours and
 * whether the gradient runs horizontally. Each call forwards its value straight to the button and
 * returns this so calls chain.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.button.QGradientButton;

/**
 * Builder config for {@link QGradientButton}.
 */
public class GradientButtonCfg extends WidgetCfg<QGradientButton, GradientButtonCfg> {
    public GradientButtonCfg(QGradientButton w) {
        super(w);
    }

    public GradientButtonCfg onClick(Runnable action) {
        w.setOnClick(action);
        return this;
    }

    public GradientButtonCfg gradient(QColor from, QColor to) {
        w.setGradient(from, to);
        return this;
    }

    public GradientButtonCfg horizontal(boolean h) {
        w.setHorizontal(h);
        return this;
    }
}
