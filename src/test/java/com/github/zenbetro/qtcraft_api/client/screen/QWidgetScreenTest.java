package com.github.zenbetro.qtcraft_api.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;

import com.mojang.blaze3d.platform.Window;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QWidgetScreenTest {
    private final Minecraft mc = new Minecraft(new Window(0L, 320, 240));

    @AfterEach
    void close() {
        mc.setScreen(null);
    }

    private static QPoint at(QWidget w, int x, int y) {
        return w.mapToGlobal(new QPoint(x, y));
    }

    @Test
    void widgetsOfAUiScreenGetClicksTextAndDrags() {
        AtomicInteger clicks = new AtomicInteger();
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
        assertTrue(screen.mouseClicked(b.x(), b.y(), 0));
        assertTrue(screen.mouseReleased(b.x(), b.y(), 0));
        assertEquals(1, clicks.get());

        QPoint e = at(edit, 2, 2);
        screen.mouseClicked(e.x(), e.y(), 0);
        screen.mouseReleased(e.x(), e.y(), 0);
        assertTrue(screen.charTyped('h', 0));
        assertTrue(screen.charTyped('i', 0));
        assertEquals("hi", edit.text());

        // The handle sits at the left end (value 0); a press on it grabs, the drag moves it.
        QPoint s = at(slider, 1, slider.height() / 2);
        screen.mouseClicked(s.x(), s.y(), 0);
        QPoint mid = at(slider, slider.width() / 2, slider.height() / 2);
        assertTrue(screen.mouseDragged(mid.x(), mid.y(), 0, 0, 0));
        screen.mouseReleased(mid.x(), mid.y(), 0);
        assertTrue(slider.value() > 40 && slider.value() < 60, "value " + slider.value());
    }

    @Test
    void resizeRebuildsTheTreeAndClosingTearsItDown() {
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> w[0] = col.textField().widget());
        mc.setScreen(screen);
        QWidget first = w[0];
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
