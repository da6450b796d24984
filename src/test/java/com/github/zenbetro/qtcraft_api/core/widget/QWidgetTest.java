/*
 * Renders a screen holding one label with a 1 px red border and no radius. It records the colour
 * of every horizontal line drawn, to check that the border was painted.
 */
package com.github.zenbetro.qtcraft_api.core.widget;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class QWidgetTest {
    /** Runs on a real GL context (a hidden GLFW window), as the label's clip needs one. */
    @Test
    void aStyledBorderWithNoRadiusIsPainted() {
        Minecraft mc = new Minecraft(Window.createHidden(320, 240));
        QWidgetScreen screen = UI.screen(col -> col.label("L").style("border-width: 1px; border-color: #ff0000;"));
        mc.setScreen(screen);
        List<Integer> lines = new ArrayList<>();
        // The override records colours instead of drawing, so the assertion sees every hLine call
        // made during the render.
        screen.render(new GuiGraphics() {
            @Override
            public void hLine(int x1, int x2, int y, int color) { lines.add(color); }
        }, 0, 0, 0);
        // 0xFFFF0000 is #ff0000 with alpha 255.
        assertTrue(lines.contains(0xFFFF0000));
        mc.setScreen(null);
    }
}
