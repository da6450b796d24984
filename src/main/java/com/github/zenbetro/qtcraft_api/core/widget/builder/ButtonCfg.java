/*
 * Builder step for push buttons. text wraps a plain string as a literal chat component, and
 * bindText passes a string property to the button's own text binding.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;

import net.minecraft.network.chat.Component;

public class ButtonCfg extends WidgetCfg<QPushButton, ButtonCfg> {
    public ButtonCfg(QPushButton w) {
        super(w);
    }

    public ButtonCfg text(String t) {
        w.setText(Component.literal(t));
        return this;
    }

    public ButtonCfg bindText(QProperty<String> prop) {
        w.bindText(prop);
        return this;
    }
}
