/*
 * Drives the item models, the sort/filter proxy, the list, table and tree views, the completer and
 * the delegate with small fixed data sets. Model tests record every signal through watch as a
 * string log and compare the whole log. View tests send mouse events straight to a widget's event
 * method at local coordinates, so no hit testing or parent is involved. Two tests create a
 * Minecraft instance with a window so that a screen built by UI.screen can take input, and both
 * clear the screen at the end.
 */
package com.github.zenbetro.qtcraft_api.core.modelview;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.modelview.QStandardItemModel.QStandardItem;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCompleter;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QListView;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QTableView;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QTreeView;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ModelViewTest {
    /** Records each model signal as "name:row". */
    private static List<String> watch(QAbstractItemModel m) {
        List<String> log = new ArrayList<>();
        // The log is the receiver passed to each slot, and each slot appends its tag and the row.
        m.connect(QAbstractItemModel.ROWS_INSERTED, log, SignalSlotUtil.createSlotConsumer("ins", (List<String> l, Integer r) -> l.add("ins:" + r)));
        m.connect(QAbstractItemModel.ROWS_REMOVED, log, SignalSlotUtil.createSlotConsumer("rem", (List<String> l, Integer r) -> l.add("rem:" + r)));
        m.connect(QAbstractItemModel.DATA_CHANGED, log, SignalSlotUtil.createSlotConsumer("chg", (List<String> l, Integer r) -> l.add("chg:" + r)));
        m.connect(QAbstractItemModel.MODEL_RESET, log, SignalSlotUtil.createSlotRunner("reset", (List<String> l) -> l.add("reset")));
        return log;
    }

    private static List<Object> column0(QAbstractItemModel m) {
        List<Object> out = new ArrayList<>();
        // Reads role 0 of column 0 for each row in the model's row order, so for a proxy it shows
        // the filtered and sorted order.
        for (int r = 0; r < m.rowCount(); r++) out.add(m.data(m.index(r, 0), 0));
        return out;
    }

    private static void press(QWidget w, int x, int y) {
        mouse(w, QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, x, y);
    }

    private static void mouse(QWidget w, QEvent.Type type, QMouseEvent.Button button, int x, int y) {
        // Calls event directly, so x and y are already in w's own coordinates.
        w.event(new QMouseEvent(type, button, x, y, 1));
    }

    @Test
    void modelsAnswerByIndexAndSignalEachChange() {
        QStringListModel list = new QStringListModel(List.of("a", "b"));
        List<String> log = watch(list);
        // The list goes from a, b to a, x, b, then to y, x, b. Removing row 2 drops b, and
        // replacing the whole list signals a reset rather than row changes.
        list.insert(1, "x");
        list.set(0, "y");
        list.remove(2);
        list.setStringList(List.of("z"));
        assertEquals(List.of("ins:1", "chg:0", "rem:2", "reset"), log);
        assertEquals("z", list.data(list.index(0, 0), 0));
        assertNull(list.data(list.index(0, 0), 6));
        // Only one row is left, so row 1 gives an invalid index.
        assertFalse(list.index(1, 0).isValid());

        QStandardItemModel tree = new QStandardItemModel();
        log = watch(tree);
        QStandardItem root = new QStandardItem("root");
        tree.appendRow(root);
        QStandardItem child = new QStandardItem("c");
        root.appendChild(child);
        child.setText("c!");
        // The child's insert reports row 0 within root rather than a top-level row, and its text
        // change also reports row 0.
        assertEquals(List.of("ins:0", "ins:0", "chg:0"), log);
        assertTrue(tree.hasChildren(tree.index(0, 0)));
        // The child is reached by passing root's index as the parent.
        assertEquals("c!", tree.data(tree.index(0, 0, tree.index(0, 0)), 0));
    }

    @Test
    void nestedItemsAndCellsAreIndexedByTheirModelRows() {
        QStandardItemModel tree = new QStandardItemModel();
        tree.appendRow("a");
        QStandardItem top = new QStandardItem("b");
        tree.appendRow(top);
        QStandardItem child = new QStandardItem("c");
        top.appendChild(child);
        child.appendChild(new QStandardItem("d"));
        QModelIndex b = tree.index(1, 0);
        QModelIndex c = tree.index(0, 0, b);
        assertEquals(b, tree.parent(c));
        // parent() walks back up two levels: c's parent is b, and d's parent is c.
        assertEquals(c, tree.parent(tree.index(0, 0, c)));

        // With one column, item(row, 0) is the row that index() shows; with more, a cell's change
        // names its row.
        QStandardItemModel list = new QStandardItemModel(2, 1);
        list.item(1, 0).setText("x");
        assertEquals("x", list.data(list.index(1, 0), 0));
        assertFalse(list.hasChildren(list.index(1, 0)));
        QStandardItemModel grid = new QStandardItemModel(2, 3);
        List<String> log = watch(grid);
        grid.item(1, 2).setText("y");
        assertEquals(List.of("chg:1"), log);
    }

    @Test
    void proxyFiltersSortsAndFollowsItsSource() {
        QStringListModel source = new QStringListModel(List.of("beta", "Alpha", "alphabet", "opal"));
        QSortFilterProxyModel proxy = new QSortFilterProxyModel(source);
        List<String> log = watch(proxy);
        proxy.setFilterCaseSensitivity(false);
        proxy.setFilterFixedString("al");
        // Case-insensitive filtering on "al" keeps Alpha and alphabet and leaves out beta and
        // opal.
        assertEquals(List.of("Alpha", "alphabet"), column0(proxy));
        proxy.sort(0, QSortFilterProxyModel.SortOrder.DescendingOrder);
        assertEquals(List.of("alphabet", "Alpha"), column0(proxy));
        // A row inserted in the source is filtered and sorted in; one edited away drops out.
        log.clear();
        source.insert(0, "ALPS");
        source.set(3, "delta");
        // Each source change, the insert and then the edit, reaches the proxy's watchers as a
        // reset.
        assertEquals(List.of("reset", "reset"), log);
        // ALPS joins, and alphabet, now delta, drops out. Alpha still sorts ahead of ALPS in
        // descending order, which only holds if the sort compares case while the filter does not.
        assertEquals(List.of("Alpha", "ALPS"), column0(proxy));
        proxy.sort(-1, QSortFilterProxyModel.SortOrder.AscendingOrder);
        // Column -1 undoes sorting and restores source order, where ALPS is row 0 and Alpha is row
        // 2.
        assertEquals(List.of("ALPS", "Alpha"), column0(proxy));
    }

    @Test
    void viewsSelectTheItemUnderAPress() {
        QStringListModel names = new QStringListModel(List.of("c", "a", "b"));
        QListView list = new QListView(names);
        list.resize(100, 100);
        press(list, 10, 45);
        assertTrue(list.selectionModel().isSelected(names.index(2, 0)));
        press(list, 10, 5); // one selection at a time
        assertTrue(list.selectionModel().isSelected(names.index(0, 0)));
        assertFalse(list.selectionModel().isSelected(names.index(2, 0)));

        // A press on the sort arrow at the right of column 0's header sorts the proxy; a press on
        // a cell selects it in the sorted order.
        QSortFilterProxyModel proxy = new QSortFilterProxyModel(names);
        QTableView table = new QTableView();
        table.setModel(proxy);
        table.resize(200, 100);
        // The press lands 70 px into column 0's header, which starts at x 20, and the proxy comes
        // out sorted ascending.
        press(table, 20 + 70, 5);
        assertEquals(List.of("a", "b", "c"), column0(proxy));
        press(table, 30, 20 + 25);
        // The selection is held by proxy index: row 1 of the sorted proxy is b, which is source
        // row 2.
        assertTrue(table.selectionModel().isSelected(proxy.index(1, 0)));

        QStandardItemModel model = new QStandardItemModel();
        QStandardItem parent = new QStandardItem("p");
        parent.appendChild(new QStandardItem("p0"));
        parent.appendChild(new QStandardItem("p1"));
        model.appendRow(parent);
        model.appendRow("q");
        QTreeView tree = new QTreeView(model);
        tree.resize(100, 100);
        press(tree, 6, 5);   // the expander of "p"
        // With p expanded, the visible rows are p, p0, p1 and q.
        press(tree, 50, 45); // third visible row: "p1"
        QModelIndex p = model.index(0, 0);
        assertTrue(tree.isExpanded(p));
        // The selected index is p1 as row 1 under p, not a top-level row.
        assertTrue(tree.selectionModel().isSelected(model.index(1, 0, p)));
    }

    @Test
    void completerSuggestsFromAModelAndThroughAProxy() {
        QStringListModel words = new QStringListModel(List.of("apple", "Apricot", "snap", "ap"));
        QCompleter completer = new QCompleter();
        completer.setCaseSensitive(false);
        completer.setModel(words);
        // Matching ignores case; snap is left out, and so is ap, the typed text itself.
        assertEquals(List.of("apple", "Apricot"), completer.filterCompletions("ap"));
        completer.setProxyModel(new QSortFilterProxyModel(words));
        assertEquals(List.of("apple", "Apricot"), completer.filterCompletions("ap"));
    }

    @Test
    void headerResizeDragEndsOnRelease() {
        QStandardItemModel model = new QStandardItemModel(2, 2);
        QTableView table = new QTableView();
        table.setModel(model);
        table.resize(300, 100);
        // Column 0's right edge is at 20 + 80; it is dragged to 120 wide, released, then hovered.
        press(table, 100, 5);
        mouse(table, QEvent.Type.MouseMove, QMouseEvent.Button.Left, 140, 5);
        mouse(table, QEvent.Type.MouseButtonRelease, QMouseEvent.Button.Left, 140, 5);
        // A move with no button held after the release must not keep resizing; if it did, column 0
        // would shrink toward x 70.
        mouse(table, QEvent.Type.MouseMove, QMouseEvent.Button.NoButton, 70, 5);
        // Dragged again from 140 to 130 wide, it is released over the cells, then hovered.
        press(table, 140, 5);
        mouse(table, QEvent.Type.MouseMove, QMouseEvent.Button.Left, 150, 5);
        mouse(table, QEvent.Type.MouseButtonRelease, QMouseEvent.Button.Left, 150, 60);
        mouse(table, QEvent.Type.MouseMove, QMouseEvent.Button.NoButton, 70, 5);
        // Column 0 now spans 20 to 150, so x 140 falls in it only if the release over the cells
        // ended the drag and the hover left the width alone.
        press(table, 20 + 120, 25);
        assertTrue(table.selectionModel().isSelected(model.index(0, 0)));
    }

    @Test
    void delegateEditIsWrittenBackThroughTheProxy() {
        QStandardItemModel items = new QStandardItemModel();
        items.appendRow("Torch");
        QSortFilterProxyModel proxy = new QSortFilterProxyModel(items);
        QStyledItemDelegate delegate = new QStyledItemDelegate();
        QModelIndex index = proxy.index(0, 0);
        // createEditor gets no parent widget and returns a QLineEdit for this index.
        QLineEdit editor = (QLineEdit) delegate.createEditor(proxy, index, null);
        editor.setText("Soul Torch");
        delegate.setModelData(editor, proxy, index);
        // setModelData on the proxy index writes into the source item, so the edit shows up in
        // items.
        assertEquals("Soul Torch", items.item(0).text());
    }

    @Test
    void chosenCompletionReplacesTheLastWord() {
        Minecraft mc = new Minecraft(new Window(0L, 320, 240));
        QWidget[] w = new QWidget[1];
        // The builder stores the text field's widget in w so the test can reach it once the screen
        // is built.
        QWidgetScreen screen = UI.screen(col -> w[0] = col.textField().widget());
        mc.setScreen(screen);
        QLineEdit edit = (QLineEdit) w[0];
        QCompleter completer = new QCompleter();
        completer.setModel(new QStringListModel(List.of("apricot")));
        edit.setCompleter(completer);
        QPoint at = edit.mapToGlobal(new QPoint(2, 2));
        // The click lands inside the field at local (2, 2), mapped to screen coordinates, so the
        // typed characters reach it.
        screen.mouseClicked(at.x(), at.y(), 0);
        for (char c : "give ap".toCharArray()) screen.charTyped(c, 0);
        // Enter takes the suggestion for "ap", which replaces only the last word and keeps "give".
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals("give apricot", edit.text());
        mc.setScreen(null);
    }
}
