/*
 * Checks that a hover transition on border-radius runs to its end value. The screen is rendered
 * and the pointer moved onto the button. Once more than the 20 ms duration has passed, the
 * animation manager is ticked by hand.
 */
package com.github.zenbetro.qtcraft_api.core.widget;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class QssTransitionTest {
    @Test
    void aBorderRadiusTransitionReachesItsEndValueAfterTicks() throws InterruptedException {
        Minecraft mc = new Minecraft(new Window(0L, 320, 240));
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> {
            w[0] = col.button("Go", () -> {}).widget();
            w[0].setStyleSheet("QPushButton { border-radius: 2px; transition: border-radius 20ms linear; }"
                    + " QPushButton:hover { border-radius: 10px; }");
        });
        mc.setScreen(screen);
        screen.render(new GuiGraphics(), 0, 0, 0);
        QPoint p = w[0].mapToGlobal(new QPoint(2, 2));
        // Moving onto the button and rendering again puts it in the hover state, whose 10px radius
        // is the transition's target.
        screen.mouseMoved(p.x(), p.y());
        screen.render(new GuiGraphics(), p.x(), p.y(), 0);
        // 50 ms is more than the 20 ms duration, so one tick reaches the end value.
        Thread.sleep(50);
        QAnimationManager.getInstance().tickAll();
        assertEquals(10, w[0].qssBorderRadius());
        mc.setScreen(null);
    }
}
