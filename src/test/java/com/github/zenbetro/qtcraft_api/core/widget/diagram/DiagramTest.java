/*
 * Tests the diagram widgets. A pie whose only slice is zero must not leave GL stencil testing on
 * after a render. A flowchart hub's spacing must grow with its edge count, and the selection's
 * highlight must leave edges as they are removed. The Sugiyama engine's routes must stay
 * axis-aligned with and without smoothed corners. Line colours come from a painter whose
 * GuiDrawDevice overrides drawLine to record each colour. The flowchart tests send paint and mouse
 * events to the chart directly rather than through a screen.
 */
package com.github.zenbetro.qtcraft_api.core.widget.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.zenbetro.qtcraft_api.client.painter.GuiDrawDevice;
import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.diagram.QFlowchartDiagram.FlowchartNode;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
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
        // A zero value as the only slice leaves nothing to fill.
        pie.addSlice("Empty", 0, QColor.WHITE);
        QWidgetScreen screen = UI.screen(col -> col.addWidget(pie));
        mc.setScreen(screen);
        screen.render(new GuiGraphics(), 0, 0, 0);
        // glIsEnabled reads the live GL state, so a clip left open by the paint would show up here
        // as stencil testing still enabled.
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
        // The x, y, w and h fields read below hold values only after runLayout.
        chart.runLayout();
        // Degree 5 gives half a node width plus 12 px per edge across (120, not 80) and the base
        // 100 plus 5 px per edge beyond 3 down (110).
        List<FlowchartNode> n = chart.nodes();
        // The test treats node 0 as the hub and nodes 1 and 2 as c0 and c1. This measures the gap
        // from c0's right edge to c1's left edge.
        assertEquals(120, n.get(2).x - n.get(1).x - n.get(1).w);
        // This measures from the hub's bottom edge to c0's top edge.
        assertEquals(110, n.get(1).y - n.get(0).y - n.get(0).h);
    }

    /** The colours of the lines a paint of the chart draws. */
    private static List<Integer> lineColours(QFlowchartDiagram chart) {
        List<Integer> colours = new ArrayList<>();
        // The paint rect covers the whole chart, so no edge falls outside it.
        QPaintEvent event = new QPaintEvent(new QRect(0, 0, chart.width(), chart.height()));
        event.setPainter(new QPainter(new GuiDrawDevice(new GuiGraphics()) {
            @Override
            public void drawLine(int x1, int y1, int x2, int y2, int argb) { colours.add(argb); }
        }));
        chart.event(event);
        return colours;
    }

    @Test
    void removedEdgesLeaveTheSelectionsHighlight() {
        new Minecraft(new Window(0L, 200, 150));
        QFlowchartDiagram chart = new QFlowchartDiagram();
        chart.addNode("a", "A");
        chart.addNode("c", "C");
        // B's node is kept so its laid-out position can be pressed.
        FlowchartNode b = chart.addNode("b", "B");
        chart.addEdge("a", "b");
        QFlowchartDiagram.FlowchartEdge cb = chart.addEdge("c", "b");
        chart.runLayout();
        // A left press one pixel inside B, in chart coordinates, selects B.
        chart.event(new QMouseEvent(QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, b.x + 1, b.y + 1, 1));
        int red = 0xFFFF3333;
        // Each edge is a bent line with an arrow head: 5 red lines each while both lead into B.
        assertEquals(10, lineColours(chart).stream().filter(c -> c == red).count());
        // Removing A also removes the edge a to b, leaving c to b as the only highlighted edge: 5
        // red lines.
        chart.removeNode("a");
        assertEquals(5, lineColours(chart).stream().filter(c -> c == red).count());
        // With cb removed no edge leads into B, so no line is drawn in red.
        chart.removeEdge(cb);
        assertFalse(lineColours(chart).contains(red));
    }

    @Test
    void fannedAndSmoothedRoutesStayOrthogonal() {
        // The engine is fed plain Node and Edge lists: a hub with edges to l and r.
        List<SugiyamaLayoutEngine.Node> nodes = new ArrayList<>();
        List<SugiyamaLayoutEngine.Edge> edges = new ArrayList<>();
        for (String id : List.of("hub", "l", "r")) {
            SugiyamaLayoutEngine.Node n = new SugiyamaLayoutEngine.Node();
            n.id = id;
            nodes.add(n);
            if (!id.equals("hub")) {
                SugiyamaLayoutEngine.Edge e = new SugiyamaLayoutEngine.Edge();
                e.fromId = "hub"; e.toId = id;
                edges.add(e);
            }
        }
        // The same graph is laid out once without and once with smoothed corners. Each run must
        // keep every segment horizontal (equal y) or vertical (equal x).
        for (boolean smooth : new boolean[]{false, true}) {
            SugiyamaLayoutEngine.Result result = new SugiyamaLayoutEngine().enableSmoothCorners(smooth).execute(nodes, edges);
            // Every segment of every routed edge in the result is checked.
            for (SugiyamaLayoutEngine.Edge e : result.edges) {
                // Both edges leave the hub at the same x, so they get lanes 4 px to either side.
                for (SugiyamaLayoutEngine.Segment s : e.route.segments)
                    assertTrue(s.x1 == s.x2 || s.y1 == s.y2, "diagonal segment in " + e.toId + (smooth ? " (smoothed)" : ""));
            }
        }
    }
}
