/*
 * Checks the geometry that each layout type gives its widgets. Natural sizes come from text
 * length, so every expected rectangle can be worked out by hand. Box layouts share leftover room
 * by stretch, grids size rows and columns, flow layouts wrap rows, stacks show one page and forms
 * place fields beside labels. Several tests assert again after a hide, remove or resize without a
 * new layout call, so each change must rearrange the layout by itself.
 */
package com.github.zenbetro.qtcraft_api.core.layouts;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.QSizePolicy;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Natural sizes: QLabel 8 px a char by 20, QPushButton 8 px a char + 16 (at least 40) by 24. */
class LayoutTest {
    /**
     * A bare widget with a fixed size, used to host a layout; its size is the area the layout
     * fills.
     */
    private static QWidget sized(int w, int h) {
        QWidget widget = new QWidget();
        widget.resize(w, h);
        return widget;
    }

    private static QLabel label(String s) { return new QLabel(Component.literal(s)); }

    private static QPushButton button(String s) { return new QPushButton(Component.literal(s)); }

    @Test
    void boxesShareLeftoverByStretchWithinMarginsAndSkipHiddenWidgets() {
        QWidget parent = sized(200, 100);
        QHBoxLayout row = new QHBoxLayout(parent);
        row.setContentsMargins(10, 5, 10, 5);
        row.setSpacing(4);
        QLabel fixed = label("ab");
        // "OK" measures 8 * 2 + 16 = 32, so the button takes the 40 minimum.
        QPushButton one = button("OK");
        QLabel hidden = label("hidden");
        hidden.hide();
        QPushButton two = button("OK");
        row.addWidget(fixed);
        row.addWidget(one, 1);
        row.addWidget(hidden);
        row.addWidget(two, 2);
        // 180 inside the margins - 16 - two spacings leave 156, 52 a stretch unit.
        assertSame(parent, two.widgetParent());
        assertEquals(new QRect(10, 5, 16, 90), fixed.geometry());
        // one starts after fixed and a spacing, 10 + 16 + 4 = 30, and gets one unit, 52; two
        // starts at 30 + 52 + 4 = 86 and gets two units, 104.
        assertEquals(new QRect(30, 5, 52, 90), one.geometry());
        assertEquals(new QRect(86, 5, 104, 90), two.geometry());
        // The hint adds the margins (20 wide, 10 high) and the two spacings (8) to the natural
        // sizes; the hidden label adds nothing.
        assertEquals(new QSize(16 + 40 + 40 + 8 + 20, 24 + 10), row.sizeHint());
        // Hiding a widget gives its share and spacing back.
        one.hide();
        // With one hidden, a single spacing remains, and all of 180 - 16 - 4 = 160 goes to two.
        assertEquals(new QRect(30, 5, 160, 90), two.geometry());

        // Stretches on both sides centre a widget; alignment 4 centres it across the column.
        QWidget box = sized(200, 100);
        QVBoxLayout col = new QVBoxLayout(box);
        QPushButton centred = button("OK");
        col.addStretch(1);
        col.addWidget(centred, 0, 4);
        col.addStretch(1);
        // With no margins set, the button sits at (200 - 40) / 2 = 80 and (100 - 24) / 2 = 38.
        assertEquals(new QRect(80, 38, 40, 24), centred.geometry());

        // A widget hidden inside a nested layout gives its room back too.
        QWidget line = sized(300, 100);
        QHBoxLayout outer = new QHBoxLayout(line);
        QVBoxLayout nested = new QVBoxLayout();
        QPushButton wide = button("LONGER_TEXT");
        nested.addWidget(wide);
        nested.addWidget(button("OK"));
        outer.addLayout(nested);
        QLabel after = label("x");
        outer.addWidget(after);
        // LONGER_TEXT is 11 * 8 + 16 = 104 wide and sets the nested column's width; 6 is the
        // default spacing.
        assertEquals(104 + 6, after.x());
        wide.hide();
        assertEquals(40 + 6, after.x());
    }

    @Test
    void aRemovedChildTakesNoRoom() {
        QWidget parent = sized(200, 100);
        QHBoxLayout row = new QHBoxLayout(parent);
        QLabel a = label("ab");
        QLabel b = label("abcd");
        QLabel c = label("x");
        row.addWidget(a);
        row.addWidget(b);
        row.addWidget(c);
        parent.removeWidget(b);
        parent.resize(300, 100);
        // a is 16 wide, so c follows it after one default spacing; b was added but takes no slot.
        assertEquals(16 + 6, c.x());
    }

    @Test
    void aStretchedWidgetStopsAtItsMaximumAndTheNextStartsAfterIt() {
        QWidget parent = sized(200, 100);
        QHBoxLayout row = new QHBoxLayout(parent);
        QWidget capped = new QWidget();
        capped.setMaximumSize(50, 100);
        QLabel next = label("x");
        row.addWidget(capped, 1);
        row.addWidget(next);
        // capped has stretch 1 yet stops at its 50 px maximum instead of taking all the leftover
        // room.
        assertEquals(50, capped.width());
        assertEquals(50 + 6, next.x());
    }

    @Test
    void aWidgetAddedWithoutStretchSharesByItsPolicyStretch() {
        QWidget parent = sized(200, 100);
        QHBoxLayout row = new QHBoxLayout(parent);
        row.setSpacing(0);
        QWidget fixed = new QWidget();
        fixed.setSizePolicy(QSizePolicy.fixed());
        QWidget expanding = new QWidget();
        row.addWidget(fixed);
        row.addWidget(expanding);
        // The policy is set after addWidget and still counts, so the layout reads it when
        // arranging.
        expanding.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Preferred, 1, 0));
        // fixed keeps width 20, and the stretch-1 expanding widget takes the other 180.
        assertEquals(new QRect(0, 0, 20, 100), fixed.geometry());
        assertEquals(new QRect(20, 0, 180, 100), expanding.geometry());
    }

    @Test
    void aFlowHintWrapsWithinTheMarginsAsItsRowsDo() {
        QWidget parent = sized(100, 200);
        QFlowLayout flow = new QFlowLayout(parent);
        flow.setContentsMargins(10, 10, 10, 10);
        QPushButton b = button("OK");
        flow.addWidget(button("OK"));
        flow.addWidget(b);
        // 40 + 4 + 40 is more than the 80 inside the margins, so b starts a second row.
        assertEquals(new QRect(10, 38, 40, 24), b.geometry());
        // The hint is one button plus margins wide, 40 + 20 = 60, and two rows high with 4 between
        // them plus 20 of margins.
        assertEquals(new QSize(60, 20 + 24 + 4 + 24), flow.sizeHint());
    }

    @Test
    void gridCellsTakeTheirTracksAndASpanWidensItsLastColumn() {
        QWidget parent = sized(300, 200);
        QGridLayout grid = new QGridLayout();
        grid.setSpacing(2);
        grid.setContentsMargins(1, 1, 1, 1);
        QPushButton a = button("OK");
        QLabel b = label("abc");
        QPushButton wide = button("LONGER_TEXT");
        grid.addWidget(a, 0, 0);
        grid.addWidget(b, 0, 1);
        grid.addWidget(wide, 1, 0, 1, 2);
        parent.setLayout(grid);
        // Column 1 is widened from 24 to 62 so that 40 + 2 + 62 hold the 104 px span.
        assertEquals(new QRect(1, 1, 40, 24), a.geometry());
        // b starts after the margin, column 0 and the spacing: 1 + 40 + 2 = 43; the button makes
        // row 0 24 high.
        assertEquals(new QRect(43, 1, 62, 24), b.geometry());
        assertEquals(new QRect(1, 27, 104, 24), wide.geometry());
        // The hint is 1 + 40 + 2 + 62 + 1 = 106 wide and 1 + 24 + 2 + 24 + 1 = 52 high.
        assertEquals(new QSize(106, 52), grid.sizeHint());
        // A plain add goes to a new row below; a hidden cell takes no room.
        QLabel below = label("x");
        grid.addWidget(below);
        // Row 2 starts at 27 + 24 + 2 = 53, and the cell takes column 0's 40 width at the label's
        // 20 height.
        assertEquals(new QRect(1, 53, 40, 20), below.geometry());
        a.hide();
        // Row 0 now holds only b, 20 high, so row 2 starts at 1 + 20 + 2 + 24 + 2 = 49, and column
        // 0 shrinks to the 8 of "x".
        assertEquals(new QRect(1, 49, 8, 20), below.geometry());
    }

    @Test
    void stackedPagesFillTheInnerRectAndOnlyTheCurrentOneShows() {
        QWidget parent = sized(100, 60);
        QStackedLayout stack = new QStackedLayout();
        parent.setLayout(stack);
        // An empty stack has no current page (-1); the first page added becomes current.
        assertEquals(-1, stack.currentIndex());
        stack.setContentsMargins(2, 2, 2, 2);
        QLabel[] pages = {label("a"), label("b"), label("c")};
        for (QLabel p : pages) stack.addWidget(p);
        assertEquals(0, stack.currentIndex());
        assertTrue(pages[0].isVisible() && !pages[1].isVisible() && !pages[2].isVisible());
        // Every page, shown or not, gets the inner rect of 100 - 4 by 60 - 4.
        assertEquals(new QRect(2, 2, 96, 56), pages[2].geometry());
        stack.setCurrentIndex(2);
        // Index 5 is out of range, so the current page stays 2.
        stack.setCurrentIndex(5);
        assertEquals(2, stack.currentIndex());
        assertTrue(!pages[0].isVisible() && pages[2].isVisible());

        // A layout given a sized widget in its constructor arranges once its own fields exist.
        QWidget form = sized(300, 100);
        QLineEdit field = new QLineEdit();
        new QFormLayout(form).addRow("Name", field);
        // The field fills the 300 - 84 = 216 px to the right of the label column, at height 24.
        assertEquals(new QRect(84, 0, 216, 24), field.geometry());
    }
}
