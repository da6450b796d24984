/*
 * Checks that screens built with the UI builder send clicks, typed text, drags and the wheel to
 * the widgets where they are drawn. They also check that a bound toggle keeps its property in
 * step, and that resizing or closing rebuilds or destroys the widget tree. Each test gets its own
 * game object, and every test clears the current screen afterwards. Builder lambdas store widgets
 * in small arrays because a lambda cannot assign locals. The at helper turns local points into the
 * global positions the screen's input methods take.
 */
package com.github.zenbetro.qtcraft_api.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QToggleButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QZoomableArea;
import com.github.zenbetro.qtcraft_api.core.widget.input.QComboBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;

import com.mojang.blaze3d.platform.Window;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QWidgetScreenTest {
    /**
     * JUnit makes a new test instance per test method by default, so each test gets a fresh game
     * object.
     */
    private final Minecraft mc = new Minecraft(new Window(0L, 320, 240));

    @AfterEach
    void close() {
        // Clearing the screen closes the one shown; the last test shows that this destroys its
        // widgets.
        mc.setScreen(null);
    }

    private static QPoint at(QWidget w, int x, int y) {
        return w.mapToGlobal(new QPoint(x, y));
    }

    @Test
    void widgetsOfAUiScreenGetClicksTextAndDrags() {
        AtomicInteger clicks = new AtomicInteger();
        // Slot 0 holds the button, 1 the text field and 2 the slider with range 0 to 100.
        QWidget[] w = new QWidget[3];
        QWidgetScreen screen = UI.screen(col -> {
            w[0] = col.button("Go", clicks::incrementAndGet).widget();
            w[1] = col.textField().widget();
            w[2] = col.slider(0, 100).widget();
        });
        mc.setScreen(screen);
        QLineEdit edit = (QLineEdit) w[1];
        QSlider slider = (QSlider) w[2];

        QPoint b = at(w[0], 2, 2);
        // Press and release both report the event as handled, and the button's action runs once.
        assertTrue(screen.mouseClicked(b.x(), b.y(), 0));
        assertTrue(screen.mouseReleased(b.x(), b.y(), 0));
        assertEquals(1, clicks.get());

        QPoint e = at(edit, 2, 2);
        // The click focuses the field, so the characters typed next go into it.
        screen.mouseClicked(e.x(), e.y(), 0);
        screen.mouseReleased(e.x(), e.y(), 0);
        assertTrue(screen.charTyped('h', 0));
        assertTrue(screen.charTyped('i', 0));
        assertEquals("hi", edit.text());

        // The handle sits at the left end (value 0); a press on it grabs, the drag moves it.
        QPoint s = at(slider, 1, slider.height() / 2);
        screen.mouseClicked(s.x(), s.y(), 0);
        QPoint mid = at(slider, slider.width() / 2, slider.height() / 2);
        // Deltas are 0: the pointer position, the slider's middle, sets the value, so about 50 of
        // 0..100 is expected, within 10 either way.
        assertTrue(screen.mouseDragged(mid.x(), mid.y(), 0, 0, 0));
        screen.mouseReleased(mid.x(), mid.y(), 0);
        assertTrue(slider.value() > 40 && slider.value() < 60, "value " + slider.value());
    }

    private static void click(QWidgetScreen screen, QPoint p) {
        screen.mouseClicked(p.x(), p.y(), 0);
        screen.mouseReleased(p.x(), p.y(), 0);
    }

    @Test
    void groupBoxComboAndZoomedAreaTakeClicksWhereTheyAreDrawn() {
        AtomicInteger clicks = new AtomicInteger();
        QWidget[] w = new QWidget[3];
        QWidgetScreen screen = UI.screen(col -> {
            // Items a, b and c, so index 1 is b.
            w[0] = col.comboBox().items("a", "b", "c").fixedWidth(100).widget();
            col.groupBox("Box", g -> w[1] = g.button("Go", clicks::incrementAndGet).widget());
            QZoomableArea area = new QZoomableArea();
            QPushButton inner = new QPushButton(Component.literal("In"));
            inner.setOnClick(clicks::incrementAndGet);
            // The inner button sits at content point (60,60), 20 by 20, inside the zoomable area.
            area.addContentWidget(inner, 60, 60, 20, 20);
            col.addWidget(area, 1);
            w[2] = area;
        });
        mc.setScreen(screen);
        // Tall enough that the combo's popup is not pulled up to stay inside the window.
        screen.resize(mc, 320, 480);

        // The button inside the group box takes the click at its corner.
        click(screen, at(w[1], 2, 2));
        assertEquals(1, clicks.get());

        // The window is at (32,10); the popup's second row lies 24 px below the combo.
        QComboBox combo = (QComboBox) w[0];
        click(screen, at(combo, 2, 2));
        click(screen, at(combo, 2, combo.height() + 36));
        // The second row was chosen, item b.
        assertEquals(1, combo.currentIndex());

        // A wheel zoom to 2 keeps content point (65,65) under the pointer, on the inner button.
        QPoint p = at(w[2], 65, 65);
        screen.mouseScrolled(p.x(), p.y(), 0, 50);
        // Clicking the same point after the zoom hits the inner button, the second click in total.
        click(screen, p);
        assertEquals(2, clicks.get());
    }

    @Test
    void boundToggleFollowsItsStateBothWays() {
        // Starts false; binding makes the toggle and the property change together.
        QProperty<Boolean> on = new QProperty<>(false, "on", new QObject());
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> w[0] = col.toggle("T").bind(on).widget());
        mc.setScreen(screen);
        QToggleButton toggle = (QToggleButton) w[0];
        click(screen, at(toggle, 2, 2));
        assertTrue(toggle.isChecked() && on.get());
        click(screen, at(toggle, 2, 2));
        assertFalse(toggle.isChecked() || on.get());
    }

    @Test
    void resizeRebuildsTheTreeAndClosingTearsItDown() {
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> w[0] = col.textField().widget());
        mc.setScreen(screen);
        QWidget first = w[0];
        // Resizing reruns the builder lambda, which refills w[0] with a new field and destroys the
        // old one.
        screen.resize(mc, 400, 300);
        assertNotSame(first, w[0]);
        assertTrue(first.isDestroyed());

        // A drag held while the screen closes leaves no grab behind.
        QWidget.grabMouse(w[0]);
        mc.setScreen(null);
        assertTrue(w[0].isDestroyed());
        assertNull(QWidget.mouseGrabber());
    }
}
