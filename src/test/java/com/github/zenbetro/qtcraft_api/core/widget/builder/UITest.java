/*
 * Builds widget trees through the UI builder and checks three things: the geometry a column, row
 * and grid produce, the separate item lists of two each calls in one composable, and a bound radio
 * on a closed screen. The first two tests work on bare widgets. The radio test opens and closes
 * QWidgetScreens on a Minecraft instance. Widgets made inside builder lambdas are passed out
 * through arrays, because a lambda can only capture effectively final locals.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.reactive.ComposableWidget;

import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class UITest {
    @Test
    void columnRowAndGridBuildersLayOutTheTreeTheyBuild() {
        QWidget[] w = new QWidget[2];
        QWidget root = UI.column(col -> {
            col.spacing(4);
            col.label("title");
            col.row(row -> {
                row.button("OK", () -> { });
                row.stretch();
                w[0] = row.button("Go", () -> { }).widget();
            });
            // The button is placed with at(widget, 1, 0, 1, 2), which the existing comment reads
            // as the second row. The label sits at cell (0, 0).
            col.grid(g -> g.at(g.label("ab"), 0, 0).at(w[1] = g.button("LONGER_TEXT", () -> { }).widget(), 1, 0, 1, 2));
        });
        // The geometry assertions below depend on this resize, which gives the root its 200 by 100
        // size.
        root.resize(200, 100);
        // The row (24 high) comes after the 20 px title and 4 px of spacing; its stretch pushes
        // "Go" to the right end. The grid comes next, its spanning button in the second row.
        assertSame(root, w[0].widgetParent().widgetParent());
        // "Go" is 40 wide and ends at x 200, the row's full width (160 + 40 = 200).
        assertEquals(new QRect(160, 0, 40, 24), w[0].geometry());
        assertEquals(new QPoint(0, 24), w[0].widgetParent().pos());
        // The grid starts at 52: the row's y of 24, plus its height of 24, plus 4 of spacing. The
        // spanning button lies 26 further down.
        assertEquals(new QPoint(0, 52 + 26), w[1].mapToGlobal(QPoint.ZERO));
        assertEquals(104, w[1].width());
    }

    @Test
    void twoEachCallsOfAComposableKeepTheirOwnItems() {
        // a holds one item and b holds two, so a list that took the other's items would fail the
        // counts below.
        QProperty<List<String>> a = new QProperty<>(List.of("a"), "a", new QObject());
        QProperty<List<String>> b = new QProperty<>(List.of("b", "c"), "b", new QObject());
        QWidget[] lists = new QWidget[2];
        ComposableWidget composable = new ComposableWidget(scope -> UI.column(col -> {
            col.add(lists[0] = scope.each(a, (s, c) -> c.label(s)));
            col.add(lists[1] = scope.each(b, (s, c) -> c.label(s)));
        }));
        // The lists are read only after updateLayout has run on the composable.
        composable.updateLayout();
        assertEquals(1, lists[0].widgetChildren().size());
        // The label is two levels below the list: first the item's widget, then the label it
        // holds. It must read "b", b's first item, not a's "a".
        QLabel first = (QLabel) lists[1].widgetChildren().get(0).widgetChildren().get(0);
        assertEquals("b", first.text().getString());
    }

    @Test
    void aRadioOfAClosedScreenKeepsItsBoundValueWhenANewOneIsChecked() {
        Minecraft mc = new Minecraft(new Window(0L, 320, 240));
        QProperty<Boolean> old = new QProperty<>(false, "old", new QObject());
        // Checking the radio writes true into old, which began false.
        mc.setScreen(UI.screen(col -> col.radio("A").bind(old).checked(true)));
        mc.setScreen(null);
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> w[0] = col.radio("B").widget());
        mc.setScreen(screen);
        // (2, 2) is a point inside radio "B", mapped to screen coordinates for mouseClicked.
        QPoint p = w[0].mapToGlobal(new QPoint(2, 2));
        screen.mouseClicked(p.x(), p.y(), 0);
        // Checking "B" on the new screen must not clear the radio of the closed screen, so old
        // stays true.
        assertTrue(old.get());
        mc.setScreen(null);
    }
}
