/*
 * Checks that a menu bar's drop-down opens under its title and that hovering its rows opens and
 * closes a sub-menu. Also checks that a context menu closes on an outside press, and which colours
 * a radial menu fills its sectors with. The mouse tests go through a QWidgetScreen. The radial
 * test sends a paint event straight to the menu, and its painter's device overrides fillSector to
 * record colours instead of drawing.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.painter.GuiDrawDevice;
import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class MenuTest {
    /**
     * The screen's mouse methods take screen coordinates, so widget-local points are mapped first.
     */
    private static QPoint at(QWidget w, int x, int y) {
        return w.mapToGlobal(new QPoint(x, y));
    }

    @Test
    void barMenuOpensUnderItsTitleAndStaysOpenWhileItsRowsAreHovered() {
        Minecraft mc = new Minecraft(new Window(0L, 320, 240));
        QMenuBar bar = new QMenuBar();
        bar.addMenu("File");
        QMenu edit = bar.addMenu("Edit");
        QMenu more = edit.addMenu("More");
        more.addAction("X");
        edit.addAction("Undo");
        QMenu context = new QMenu();
        context.addAction("Copy");
        QWidgetScreen screen = UI.screen(col -> col.addWidget(bar));
        mc.setScreen(screen);

        // "File" takes 4 * 7 + 20 = 48 px from x 4, so "Edit" starts at 52.
        QPoint p = at(bar, 54, 5);
        screen.mouseClicked(p.x(), p.y(), 0);
        // The Edit menu's top-left must sit at bar x 52, the start of "Edit", and 24 px below the
        // bar's top.
        assertEquals(at(bar, 52, 24), at(edit, 0, 0));

        // Row 0 opens the sub-menu; row 1 closes it and leaves its parent open.
        p = at(edit, 10, 16);
        screen.mouseMoved(p.x(), p.y());
        assertTrue(more.isVisible());
        p = at(edit, 10, 40);
        screen.mouseMoved(p.x(), p.y());
        assertTrue(edit.isVisible() && !more.isVisible());

        // A context menu closes on a press outside it.
        context.setParent(bar);
        // popup takes screen coordinates, so x and y both come from the mapped point 30 px below
        // the bar's left end.
        context.popup(at(bar, 0, 30).x(), at(bar, 0, 30).y());
        // (200, 150) in bar coordinates lies outside the popped-up context menu.
        p = at(bar, 200, 150);
        screen.mouseClicked(p.x(), p.y(), 0);
        assertFalse(context.isVisible());
        mc.setScreen(null);
    }

    /** Runs on a real GL context (a hidden GLFW window), as the menu's clip needs one. */
    @Test
    void radialSectorsAreFilledWithTheirOwnColours() {
        new Minecraft(Window.createHidden(84, 84));
        QRadialMenu menu = new QRadialMenu();
        menu.addSector("A", null);
        menu.addSector("B", null);
        menu.setRadius(40);
        List<Integer> fills = new ArrayList<>();
        QPaintEvent paint = new QPaintEvent(new QRect(0, 0, 84, 84));
        // The overridden fillSector records each fill's colour in paint order, so the list below
        // is ordered like the sectors.
        paint.setPainter(new QPainter(new GuiDrawDevice(new GuiGraphics()) {
            @Override
            public void fillSector(int cx, int cy, int r, double from, double to, int argb) { fills.add(argb); }
        }));
        // The menu is painted by handing it the event directly, with no screen involved.
        menu.event(paint);
        // Two sectors added as A then B must get these two distinct colours, in that order.
        assertEquals(List.of(0xFFE74C3C, 0xFF3498DB), fills);
    }
}
