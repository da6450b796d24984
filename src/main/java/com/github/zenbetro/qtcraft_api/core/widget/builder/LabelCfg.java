/*
 * Builder step for labels covering text colour, alignment, word wrap and binding the text to a
 * string property; each call forwards one setting and returns this.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;

public class LabelCfg extends WidgetCfg<QLabel, LabelCfg> {
    public LabelCfg(QLabel w) {
        super(w);
    }

    public LabelCfg titleColor() {
        // Takes the theme's title colour at call time; a later color(c) call replaces it.
        w.setTextColor(QTheme.TEXT.title);
        return this;
    }

    public LabelCfg color(QColor c) {
        w.setTextColor(c);
        return this;
    }

    /**
     * The three alignment calls overwrite one another, so the last one called wins.
     */
    public LabelCfg center() {
        w.setAlignment(QLabel.Alignment.Center);
        return this;
    }

    public LabelCfg left() {
        w.setAlignment(QLabel.Alignment.Left);
        return this;
    }

    public LabelCfg right() {
        w.setAlignment(QLabel.Alignment.Right);
        return this;
    }

    public LabelCfg wordWrap() {
        // Word wrap can only be turned on here; no call in this builder turns it off.
        w.setWordWrap(true);
        return this;
    }

    public LabelCfg bind(QProperty<String> prop) {
        w.bindText(prop);
        return this;
    }
}
