/*
 * Builds a root, a panel and two children by hand, then dispatches presses straight to a chosen
 * target. It records the point at which the root's handler sees each press, to check how a press
 * travels up and where acceptance stops it.
 */
package com.github.zenbetro.qtcraft_api.core.events;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class EventDeliveryTest {
    @Test
    void anUnacceptedPressGoesOnToTheParentAndAnAcceptedOneStops() {
        List<QPoint> seen = new ArrayList<>();
        QWidget root = new QWidget() {
            @Override
            protected void mousePressEvent(QMouseEvent e) { seen.add(e.pos()); }
        };
        root.resize(200, 100);
        QWidget panel = new QWidget();
        panel.setParent(root);
        panel.setGeometry(100, 50, 100, 50);
        QLabel label = new QLabel(Component.literal("hi"));
        label.setParent(panel);
        // In root coordinates the label starts at (100 + 10, 50 + 5) = (110, 55), so the local
        // press (3, 4) reaches the root as (113, 59).
        label.setGeometry(10, 5, 40, 20);
        QPushButton button = new QPushButton(Component.literal("OK"));
        button.setParent(panel);
        // The button starts at (100 + 60, 50 + 5) = (160, 55) in the root, so the local press (5,
        // 5) reaches the root as (165, 60).
        button.setGeometry(60, 5, 40, 20);

        // The label leaves the press unaccepted: the root sees it before (capture) and after it,
        // in its own coordinates.
        assertSame(label, root.childAt(113, 59));
        // dispatchEvent returns false because no widget accepted the press.
        assertFalse(root.dispatchEvent(press(3, 4), label));
        assertEquals(List.of(new QPoint(113, 59), new QPoint(113, 59)), seen);

        // The button accepts, so nothing comes back up after it.
        seen.clear();
        assertTrue(root.dispatchEvent(press(5, 5), button));
        assertEquals(List.of(new QPoint(165, 60)), seen);
    }

    private static QMouseEvent press(int x, int y) {
        return new QMouseEvent(QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, x, y, 1);
    }
}
