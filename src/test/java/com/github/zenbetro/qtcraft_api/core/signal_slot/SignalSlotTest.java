package com.github.zenbetro.qtcraft_api.core.signal_slot;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class SignalSlotTest {
    /** A press or release delivered the way the screens deliver it: hit test, then dispatch. */
    static boolean mouse(QWidget root, QEvent.Type type, int x, int y) {
        QWidget target = root.childAt(x, y);
        QPoint local = target.mapFromGlobal(new QPoint(x, y));
        return root.dispatchEvent(new QMouseEvent(type, QMouseEvent.Button.Left, local.x(), local.y(), 1), target);
    }

    private static <T> SlotKeyConsumer<List<Object>, T> record() {
        return SignalSlotUtil.createSlotConsumer("record", (List<Object> l, T v) -> l.add(v));
    }

    @Test
    void widgetSignalsReachConnectedSlotsWithTheirValuesUntilDisconnected() {
        QWidget root = new QWidget();
        root.resize(200, 100);
        List<Object> log = new ArrayList<>();

        // A second handler under the same slot name replaces the first.
        QPushButton button = new QPushButton(Component.literal("Go"));
        button.setParent(root);
        button.setGeometry(0, 0, 40, 20);
        button.setOnClick(() -> log.add("first"));
        button.setOnClick(() -> log.add("second"));
        mouse(root, QEvent.Type.MouseButtonPress, 5, 5);
        mouse(root, QEvent.Type.MouseButtonRelease, 5, 5);
        assertEquals(List.of("second"), log);

        // A press away from the handle (at 0) jumps the slider to the value under the pointer.
        QSlider slider = new QSlider();
        slider.setParent(root);
        slider.setGeometry(0, 40, 100, 12);
        slider.connect(QSlider.VALUE_CHANGED, log, record());
        mouse(root, QEvent.Type.MouseButtonPress, 50, 45);
        mouse(root, QEvent.Type.MouseButtonRelease, 50, 45);
        // A signal is its name and kind: a new consumer key of that name is the same signal, a
        // runner key of that name is another one.
        slider.emit(new SignalKeyConsumer<Integer>("sliderValueChanged"), 7);
        slider.emit(new SignalKeyRunner("sliderValueChanged"));
        slider.disConnect(QSlider.VALUE_CHANGED, log,
                SignalSlotUtil.createSlotConsumer("record", (List<Object> l, Integer v) -> { }));
        slider.setValue(80);
        assertEquals(List.of("second", 50, 7), log);

        QLineEdit edit = new QLineEdit();
        edit.setParent(root);
        edit.connect(QLineEdit.TEXT_CHANGED, log, record());
        assertTrue(root.dispatchEvent(new QKeyEvent(QEvent.Type.KeyPress, 0, 'h', 0), edit));
        assertEquals("h", log.get(log.size() - 1));
    }
}
