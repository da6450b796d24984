package com.github.zenbetro.qtcraft_api.core.widget.container;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;

import com.mojang.blaze3d.platform.Window;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ContainerWidgetTest {
    private final Minecraft mc = new Minecraft(new Window(0L, 320, 240));
    private final AtomicInteger clicks = new AtomicInteger();

    @AfterEach
    void close() {
        mc.setScreen(null);
    }

    private static QPoint at(QWidget w, int x, int y) {
        return w.mapToGlobal(new QPoint(x, y));
    }

    private static void click(QWidgetScreen screen, QPoint p) {
        screen.mouseClicked(p.x(), p.y(), 0);
        screen.mouseReleased(p.x(), p.y(), 0);
    }

    private QPushButton button(QWidget parent, int x, int y) {
        QPushButton b = new QPushButton(Component.literal("B"));
        b.setOnClick(clicks::incrementAndGet);
        b.setParent(parent);
        b.setGeometry(x, y, 40, 20);
        return b;
    }

    private QWidgetScreen show(QWidget w) {
        QWidgetScreen screen = UI.screen(col -> col.addWidget(w, 1));
        mc.setScreen(screen);
        return screen;
    }

    @Test
    void scrollAreaKeepsItsContentWithinTheViewAndBars() {
        QScrollArea area = new QScrollArea();
        QWidget content = new QWidget();
        content.resize(400, 300);
        QPushButton first = button(content, 0, 0);
        QPushButton last = button(content, 0, 280);
        area.setWidget(content);
        QWidgetScreen screen = show(area);

        // Wheeled to the bottom, the last row ends above the horizontal bar.
        QPoint p = at(area, 20, 20);
        screen.mouseScrolled(p.x(), p.y(), 0, -50);
        QScrollBar hBar = area.horizontalScrollBar();
        assertTrue(at(last, 0, last.height()).y() <= at(hBar, 0, 0).y());

        // A press on the horizontal bar's track reaches the bar, not the content.
        click(screen, at(hBar, hBar.width() - 12, 4));
        assertTrue(area.scrollX() > 0);

        // Content that shrinks to fit is shown from its top again.
        content.resize(100, 60);
        click(screen, at(first, 2, 2));
        assertEquals(1, clicks.get());
    }

    @Test
    void zoomableAreaPansAfterARightClickOnItsFloatingWidget() {
        QZoomableArea area = new QZoomableArea();
        QWidget bar = new QWidget();
        bar.resize(100, 20);
        QPushButton b = button(bar, 0, 0);
        area.setFloatingWidget(bar);
        QWidgetScreen screen = show(area);

        QPoint f = at(b, 2, 2);
        screen.mouseClicked(f.x(), f.y(), 1);
        screen.mouseReleased(f.x(), f.y(), 1);
        // A right drag over the content then pans it by the pointer's travel at zoom 1.
        QPoint p = at(area, 60, 60);
        screen.mouseClicked(p.x(), p.y(), 1);
        screen.mouseDragged(p.x() - 30, p.y(), 1, 0, 0);
        screen.mouseReleased(p.x() - 30, p.y(), 1);
        assertEquals(30f, area.scrollX());
    }

    @Test
    void dockAndGroupBoxPassClicksToTheirContent() {
        QDockWidget dock = new QDockWidget("Dock");
        QGroupBox box = new QGroupBox("Box");
        QWidgetScreen screen = UI.screen(col -> {
            col.addWidget(dock, 1);
            col.addWidget(box, 1);
        });
        mc.setScreen(screen);

        // Content set on a dock that is already sized lies below its title bar.
        QPushButton inner = new QPushButton(Component.literal("In"));
        inner.setOnClick(clicks::incrementAndGet);
        dock.setWidget(inner);
        click(screen, at(dock, 20, 40));
        assertEquals(1, clicks.get());

        // An ordinary group box made non-checkable keeps its controls working.
        QPushButton b = button(box, 10, 20);
        box.setCheckable(false);
        click(screen, at(b, 2, 2));
        assertEquals(2, clicks.get());
    }

    /** Runs on a real GL context (a hidden GLFW window; under Xvfb on CI), where the tab bar's clip is a stencil. */
    @Test
    void tabBarScrolledThenWidenedShowsTheFirstTabAgain() {
        QTabWidget tabs = new QTabWidget();
        for (int i = 0; i < 4; i++) tabs.addTab(new QWidget(), "Tab " + i);
        tabs.setFixedWidth(100);
        QWidgetScreen screen = UI.screen(col -> col.addWidget(tabs, 1));
        Minecraft gl = new Minecraft(Window.createHidden(320, 240));
        gl.setScreen(screen);
        // Painting measures the tabs, 46 px wide each.
        screen.render(new GuiGraphics(), 0, 0, 0);
        QPoint p = at(tabs, 4, 10);
        screen.mouseScrolled(p.x(), p.y(), 0, -3);

        tabs.setFixedWidth(240);
        p = at(tabs, 4, 10);
        screen.mouseScrolled(p.x(), p.y(), 0, 3);
        tabs.setCurrentIndex(3);
        click(screen, p);
        assertEquals(0, tabs.currentIndex());
        gl.setScreen(null);
    }
}
