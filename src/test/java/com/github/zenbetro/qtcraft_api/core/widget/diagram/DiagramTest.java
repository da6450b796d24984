package com.github.zenbetro.qtcraft_api.core.widget.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.diagram.QFlowchartDiagram.FlowchartNode;
import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class DiagramTest {
    /** Runs on a real GL context (a hidden GLFW window; under Xvfb on CI), where the clip is a stencil. */
    @Test
    void pieWithNoDataLeavesNoClipOpen() {
        Minecraft mc = new Minecraft(Window.createHidden(200, 150));
        QPieDiagram pie = new QPieDiagram();
        pie.addSlice("Empty", 0, QColor.WHITE);
        QWidgetScreen screen = UI.screen(col -> col.addWidget(pie));
        mc.setScreen(screen);
        screen.render(new GuiGraphics(), 0, 0, 0);
        assertFalse(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
        mc.setScreen(null);
    }

    @Test
    void hubSpacingFollowsItsEdgeCount() {
        QFlowchartDiagram chart = new QFlowchartDiagram();
        chart.addNode("hub", "Hub");
        for (int i = 0; i < 5; i++) {
            chart.addNode("c" + i, "C" + i);
            chart.addEdge("hub", "c" + i);
        }
        chart.runLayout();
        // Degree 5 gives half a node width plus 12 px per edge across (120, not 80) and the base
        // 100 plus 5 px per edge beyond 3 down (110).
        List<FlowchartNode> n = chart.nodes();
        assertEquals(120, n.get(2).x - n.get(1).x - n.get(1).w);
        assertEquals(110, n.get(1).y - n.get(0).y - n.get(0).h);
    }
}
