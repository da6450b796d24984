package com.github.zenbetro.qtcraft_api.core.geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFloatingWidget;

import org.junit.jupiter.api.Test;

class QRectTest {
    @Test
    void theRightEdgeIsOutsideAFloatingPanel() {
        // A floating panel (160x60, centred at (80, 90)) stays open for a press on its last pixel
        // and closes for one just past its right edge.
        QWidget root = new QWidget();
        root.resize(320, 240);
        QFloatingWidget popup = new QFloatingWidget(root, 160, 60);
        press(root, 239, 149);
        assertFalse(popup.isDestroyed());
        press(root, 240, 90);
        assertTrue(popup.isDestroyed());
    }

    private static void press(QWidget root, int x, int y) {
        QWidget target = root.childAt(x, y);
        QPoint local = target.mapFromGlobal(new QPoint(x, y));
        root.dispatchEvent(new QMouseEvent(QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, local.x(), local.y(), 1), target);
    }
}
