/*
 * Drives a QLineEdit and a QTextEdit on one column screen, only through the screen's mouse,
 * character and key methods. Each test gets a newly built screen before it and has it closed
 * after, so text and focus do not carry over. drag presses, drags and releases at points mapped
 * from widget coordinates. type clicks near a widget's right edge to focus it, then sends each
 * character. key sends a key press with a scan code of 0.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A line edit and a text edit on one screen, driven through the screen's mouse and key input. */
class TextInputTest {
    /**
     * JUnit makes a new test instance for each method, so each test also gets its own Minecraft.
     */
    private final Minecraft mc = new Minecraft(new Window(0L, 320, 240));
    private QWidgetScreen screen;
    private QLineEdit line;
    private QTextEdit area;

    @BeforeEach
    void open() {
        // The builder lambda stores its widgets here, and they are cast to their types after the
        // screen is built.
        QWidget[] w = new QWidget[2];
        screen = UI.screen(col -> {
            w[0] = col.textField().widget();
            w[1] = new QTextEdit();
            col.addWidget(w[1], 1);
        });
        mc.setScreen(screen);
        line = (QLineEdit) w[0];
        area = (QTextEdit) w[1];
    }

    @AfterEach
    void close() {
        mc.setScreen(null);
    }

    /** Presses at (x, y) in the widget, drags to (toX, y) and releases there. */
    private void drag(QWidget w, int x, int y, int toX) {
        QPoint from = w.mapToGlobal(new QPoint(x, y));
        QPoint to = w.mapToGlobal(new QPoint(toX, y));
        screen.mouseClicked(from.x(), from.y(), 0);
        // The drag passes zero deltas; only the end point matters to these tests.
        screen.mouseDragged(to.x(), to.y(), 0, 0, 0);
        screen.mouseReleased(to.x(), to.y(), 0);
    }

    private void type(QWidget w, String s) {
        // A click that ends where it starts, at x width - 2 and y 6, focuses the widget near its
        // end, so typed text follows any text already there.
        drag(w, w.width() - 2, 6, w.width() - 2);
        for (char c : s.toCharArray()) screen.charTyped(c, 0);
    }

    private void key(int keyCode, int modifiers) {
        screen.keyPressed(keyCode, 0, modifiers);
    }

    @Test
    void mouseDragSelectsText() {
        type(line, "hello");
        // Dragging from x 1 to x 60 must select all five characters, so x 60 lies past the end of
        // "hello" here.
        drag(line, 1, 6, 60);
        assertEquals("hello", line.selectedText());
        type(area, "hello");
        drag(area, 1, 6, 60);
        assertEquals("hello", area.selectedText());
    }

    @Test
    void shiftArrowsSelectFromTheCursor() {
        type(line, "hello");
        // From the end of "hello", two shift-left presses select the last two characters, "lo".
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        assertEquals("lo", line.selectedText());
        type(area, "hello");
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        assertEquals("lo", area.selectedText());
    }

    @Test
    void rejectedCharacterKeepsTheSelectedText() {
        // The integer validator rejects 'x'.
        line.setValidator(new QIntValidator());
        type(line, "12");
        // Ctrl+A selects all of "12". The rejected 'x' must then leave the selected text in place
        // rather than deleting it.
        key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        screen.charTyped('x', 0);
        assertEquals("12", line.text());
    }

    @Test
    void loadingShorterTextDropsTheCursorAndSelectionPastIt() {
        type(line, "hello world");
        CompoundTag tag = new CompoundTag();
        // The loaded tag holds only the text "hi", while the cursor was at 11, past its end.
        tag.putString("text", "hi");
        line.loadState(tag, null);
        // '!' is added after "hi", so the cursor was brought back to 2, the new end.
        screen.charTyped('!', 0);
        assertEquals("hi!", line.text());

        type(area, "hello world");
        // Shift-left leaves a selection in the area before the load.
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        // cursorPos 2 is the end of "hi". After loading, '!' goes there and replaces nothing.
        tag.putInt("cursorPos", 2);
        area.loadState(tag, null);
        screen.charTyped('!', 0);
        assertEquals("hi!", area.text());
    }

    @Test
    void deletionsMarkTheStateForADirtyOnlySave() {
        for (QWidget w : new QWidget[] {line, area}) {
            type(w, "ab");
            // The tag from this first dirty-only save is thrown away. The backspace after it must
            // still be written to the next dirty-only save.
            QWidget.saveTreeState(w, new CompoundTag(), null, true);
            key(GLFW.GLFW_KEY_BACKSPACE, 0);
            CompoundTag delta = new CompoundTag();
            QWidget.saveTreeState(w, delta, null, true);
            assertEquals("a", delta.getCompound("w0").getString("text"), w.toString());
            // Cleared, the field is saved empty, not left out.
            key(GLFW.GLFW_KEY_BACKSPACE, 0);
            // This writes into the same delta tag, so w0 now holds the field's state after the
            // second backspace.
            QWidget.saveTreeState(w, delta, null, true);
            assertEquals("", delta.getCompound("w0").getString("text"), w.toString());
        }
    }

    @Test
    void lineAfterANewlineIsTheCursorsOwn() {
        type(area, "ab");
        // After Enter the text is "ab\n". Home then goes to the start of the second line, where
        // 'x' goes. Home and End after it stay on that line, so 'y' follows 'x'.
        key(GLFW.GLFW_KEY_ENTER, 0);
        key(GLFW.GLFW_KEY_HOME, 0);
        screen.charTyped('x', 0);
        key(GLFW.GLFW_KEY_HOME, 0);
        key(GLFW.GLFW_KEY_END, 0);
        screen.charTyped('y', 0);
        assertEquals("ab\nxy", area.text());
    }

    @Test
    void outOfRangeTextIsFixedUpToALimitTheValidatorTakes() {
        // The arguments are read by the assertions below as a range of 10 to 1e7 with no decimals.
        line.setValidator(new QDoubleValidator(10, 1e7, 0));
        line.setText("5");
        // "5" is below 10 and becomes the lower limit, "10".
        assertEquals("10", line.text());
        line.setText("1e8");
        // "1e8" is above the range and becomes the upper limit, written out in full as "10000000".
        assertEquals("10000000", line.text());
    }

    @Test
    void completerShownAgainStartsOnItsFirstRow() {
        QCompleter completer = new QCompleter();
        // All three completions start with "ap", so typing "ap" shows them all.
        completer.setCompletions("apple", "apricot", "april");
        line.setCompleter(completer);
        type(line, "ap");
        // Two Down presses move down the list. Typing 'r' narrows it to "apricot" and "april", and
        // the list shown again starts on its first row, so Enter picks "apricot".
        key(GLFW.GLFW_KEY_DOWN, 0);
        key(GLFW.GLFW_KEY_DOWN, 0);
        screen.charTyped('r', 0);
        key(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals("apricot", line.text());
    }
}
