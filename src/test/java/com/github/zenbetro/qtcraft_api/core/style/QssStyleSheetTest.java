/*
 * Builds a screen with two styled buttons, renders it once, and checks the stylesheet values each
 * button then reports. These are a background set through an ID selector, a border colour and the
 * blur of a shadow effect.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsDropShadowEffect;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class QssStyleSheetTest {
    @Test
    void anIdWithSeparatorsABorderRgbAndAShadowBlurReachThePaintedWidgets() {
        Minecraft mc = new Minecraft(new Window(0L, 320, 240));
        QWidget[] w = new QWidget[2];
        QWidgetScreen screen = UI.screen(col -> {
            w[0] = col.button("Save", () -> {}).widget();
            // The object name holds an underscore and a hyphen, and the ID selector must match the
            // whole name.
            w[0].setObjectName("save_btn-1");
            w[0].setStyleSheet("QPushButton#save_btn-1 { background-color: #ff0000; }");
            w[1] = col.button("Go", () -> {}).widget();
            w[1].setStyleSheet("border: 2px solid rgb(10, 20, 30); border-radius: 4px; box-shadow: 2px 3px 8px rgba(0, 0, 0, 128);");
        });
        mc.setScreen(screen);
        screen.render(new GuiGraphics(), 0, 0, 0);
        assertEquals(new QColor(255, 255, 0, 0), w[0].qssBackgroundColor());
        // QColor takes alpha first, so rgb(10, 20, 30) is expected as 255, 10, 20, 30.
        assertEquals(new QColor(255, 10, 20, 30), w[1].qssBorderColor());
        // The third length of box-shadow, 8px, becomes the blur radius of the first effect.
        assertEquals(8, ((QGraphicsDropShadowEffect) w[1].graphicsEffects().get(0)).blurRadius());
        mc.setScreen(null);
    }
}
