/*
 * A multi-line text editor widget that keeps its text in one StringBuilder, with the cursor and
 * the selection as character indices into it. Each edit follows the same chain: change the text,
 * set layoutDirty, call updateScrollBar (which rebuilds the layout at once through
 * totalContentHeight), mark the state dirty, emit TEXT_CHANGED with the full text, and repaint.
 * ensureLayout turns the text into wrapped visual lines, and those lines drive caret placement,
 * mouse hit-testing, arrow-key motion and painting. The scroll offset is shared with a child
 * vertical QScrollBar, and the text and cursor are stored in a CompoundTag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QFocusEvent;
import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QScrollBar;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.lwjgl.glfw.GLFW;

public class QTextEdit extends QWidget {

    /**
     * Carries the whole text after each change made by setText, insert, the delete helpers and
     * therefore cut and paste; loadState does not emit it.
     */
    public static final SignalKeyConsumer<String> TEXT_CHANGED = SignalSlotUtil.createSignalConsumer("textEditChanged");

    private final StringBuilder text = new StringBuilder();
    /**
     * Always kept in 0..text.length(), because every path that sets it either clamps it or moves
     * it within those bounds.
     */
    private int cursorPos;
    /**
     * A value of -1 on either end means no selection. selectionStart is the anchor and
     * selectionEnd the moving end, so the end may come before the start after a backward drag or
     * Shift+Left.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * True only while a mouse drag is in progress; it is set on press and cleared on release and
     * by clearSelection.
     */
    private boolean selecting;

    /**
     * Pixels of content scrolled off the top. It is written by the scroll bar slot, the wheel
     * handler and ensureCursorVisible, and clamped to 0..max(0, content height minus view height).
     */
    private int scrollY;
    private final QScrollBar scrollBar;

    /**
     * A cache rebuilt by ensureLayout only when layoutDirty is true, so any change to the text or
     * the width has to set layoutDirty before the cache is read again.
     */
    private List<VisualLine> visualLines = new ArrayList<>();
    private boolean layoutDirty = true;

    /**
     * The pixel height of one visual line; the same value spaces rows when painting and maps a
     * click's y to a row.
     */
    private int lineHeight = 12;
    private int leftMargin = 4;
    private int rightMargin = 4;

    // Colors
    private static final QColor LINE_NUM_BG = new QColor(0xFF252525);
    private static final QColor LINE_NUM_COLOR = new QColor(0xFF666666);

    private int tabWidth = 4;

    private long lastCursorBlink;
    private boolean cursorBlinkState = true;
    /**
     * Blink period in milliseconds. The blink state only flips inside paintEvent, so the caret
     * blinks only as often as the widget repaints.
     */
    private static final long CURSOR_BLINK = 500;

    public QTextEdit() {
        setFocusPolicy(FocusPolicy.StrongFocus);
        lastCursorBlink = System.currentTimeMillis();

        scrollBar = new QScrollBar();
        scrollBar.setOrientation(QScrollBar.Orientation.Vertical);
        scrollBar.setParent(this);
        // Scroll bar moves feed scrollY directly and trigger a repaint; the layout itself does not
        // depend on scrollY.
        scrollBar.connect(QScrollBar.VALUE_CHANGED, this, SignalSlotUtil.createSlotConsumer("onTextScroll", (self, value) -> {
            scrollY = value;
            update();
        }));
    }

    @Override protected boolean isCustomBackgroundPainted() { return false; }

    // ======================== Text API ========================

    public String text() { return text.toString(); }

    /**
     * A null value becomes empty text. The cursor is clamped to the new length, for example 12 to
     * 5 when "hello" replaces a longer string, and TEXT_CHANGED is emitted even when the text is
     * unchanged.
     */
    public void setText(String s) {
        text.setLength(0); text.append(s != null ? s : "");
        clampCursor(); clearSelection();
        layoutDirty = true; updateScrollBar();
        markStateDirty();
        emit(TEXT_CHANGED, text());
        update();
    }

    /**
     * Any selection is deleted first, and that deletion emits its own TEXT_CHANGED, so replacing a
     * selection emits twice. Example: "abc" with 1..2 selected, insert "XY" gives "ac" with the
     * cursor at 1, then "aXYc" with the cursor at 3.
     */
    public void insert(String s) {
        if (s == null || s.isEmpty()) return;
        deleteSelection();
        text.insert(cursorPos, s); cursorPos += s.length();
        clearSelection(); layoutDirty = true; updateScrollBar();
        markStateDirty();
        emit(TEXT_CHANGED, text());
        update();
    }

    public void clear() { setText(""); }

    /**
     * A two-way binding: the property's value is pushed into the widget now, later property
     * changes call setText, and each TEXT_CHANGED writes the text back into the property. The
     * widget is returned for chaining.
     */
    public QTextEdit bindText(QProperty<String> prop) {
        setText(prop.get());
        prop.onChange(v -> setText(v != null ? v : ""));
        connect(TEXT_CHANGED, this, new SlotKeyConsumer<>("bindText", (self, v) -> prop.set(v)));
        return this;
    }

    // ======================== Cursor API ========================

    public int cursorPosition() { return cursorPos; }
    /**
     * Out-of-range values are clamped, so -5 becomes 0 and 100 becomes 10 on a 10-character text.
     * The selection survives only while a mouse drag is active.
     */
    public void setCursorPosition(int pos) { cursorPos = clampPos(pos); if (!selecting) clearSelection(); resetCursorBlink(); update(); }

    // ======================== Selection API ========================

    public boolean hasSelection() { return selectionStart >= 0 && selectionEnd >= 0 && selectionStart != selectionEnd; }
    /**
     * The two ends are put in order first, because selectionEnd can lie before selectionStart.
     */
    public String selectedText() { if (!hasSelection()) return ""; int s = Math.min(selectionStart, selectionEnd), e = Math.max(selectionStart, selectionEnd); return text.substring(s, e); }
    /**
     * On empty text both ends are 0, so hasSelection stays false.
     */
    public void selectAll() { selectionStart = 0; selectionEnd = text.length(); cursorPos = text.length(); update(); }
    /**
     * Also ends any drag, so a mouse move after focus loss no longer extends the selection.
     */
    public void clearSelection() { selectionStart = -1; selectionEnd = -1; selecting = false; }

    // ======================== Clipboard ========================

    public void copy() { if (hasSelection()) try { StringSelection sel = new StringSelection(selectedText()); Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null); } catch (Exception ignored) {} }
    /**
     * The selection is deleted only after the clipboard accepts the text. If the clipboard throws,
     * the text is left unchanged and the exception is discarded.
     */
    public void cut() { if (hasSelection()) { try { StringSelection sel = new StringSelection(selectedText()); Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null); deleteSelection(); } catch (Exception ignored) {} } }
    /**
     * Content that is not a string makes getData throw, and that exception is swallowed, so
     * nothing happens. Pasted text replaces any selection through insert.
     */
    public void paste() { try { String data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor); if (data != null) insert(data); } catch (Exception ignored) {} }

    // ======================== Internal edit ========================

    private void deleteSelection() {
        // No selection means nothing changes and no signal is sent.
        if (!hasSelection()) return;
        int s = Math.min(selectionStart, selectionEnd), e = Math.max(selectionStart, selectionEnd);
        // The cursor collapses to the lower end of the removed range.
        text.delete(s, e); cursorPos = s; clearSelection(); layoutDirty = true; updateScrollBar();
        markStateDirty(); emit(TEXT_CHANGED, text()); update();
    }

    /**
     * With a selection, Backspace removes it instead of one character. At position 0 it does
     * nothing and emits nothing.
     */
    private void deleteBeforeCursor() {
        if (hasSelection()) { deleteSelection(); return; }
        if (cursorPos > 0) { text.deleteCharAt(cursorPos - 1); cursorPos--; layoutDirty = true; updateScrollBar(); markStateDirty(); emit(TEXT_CHANGED, text()); update(); }
    }

    /**
     * Mirrors Backspace: it removes the character at the cursor, leaves the cursor in place, and
     * does nothing at the end of the text.
     */
    private void deleteAfterCursor() {
        if (hasSelection()) { deleteSelection(); return; }
        if (cursorPos < text.length()) { text.deleteCharAt(cursorPos); layoutDirty = true; updateScrollBar(); markStateDirty(); emit(TEXT_CHANGED, text()); update(); }
    }

    // ======================== Helpers ========================

    private int clampPos(int pos) { return Math.max(0, Math.min(text.length(), pos)); }
    private void clampCursor() { cursorPos = clampPos(cursorPos); }
    /**
     * Makes the caret visible at once and restarts the blink period, so the caret does not vanish
     * right after a keystroke or click.
     */
    private void resetCursorBlink() { cursorBlinkState = true; lastCursorBlink = System.currentTimeMillis(); }

    // ======================== Line Wrapping ========================

    private static class VisualLine {
        /**
         * start and length index a run of text; a newline is stored as its own line with length 1.
         * paragraph counts the newline-separated paragraphs.
         */
        int start;
        int length;
        int paragraph;
    }

    private static int textWidth(String s) { return fontWidth(s); }

    /**
     * Walks the text once and closes a paragraph at each '\n' or at the end. Each paragraph is
     * wrapped greedily into lines, then the '\n' gets a one-character marker line. Example, with
     * enough width: "ab\ncd" gives [0,len 2], [2,len 1 marker], [3,len 2]. An empty paragraph
     * between two newlines produces only its marker.
     */
    private void ensureLayout() {
        if (!layoutDirty) return;
        visualLines.clear();
        // The width is at least 1 so the wrap test still works on a zero-width widget. The scroll
        // bar width is always subtracted.
        int contentW = Math.max(1, width() - leftMargin - rightMargin - scrollBar.width());

        String full = text.toString();
        int paraStart = 0;
        int paraIdx = 0;
        for (int i = 0; i <= full.length(); i++) {
            if (i == full.length() || full.charAt(i) == '\n') {
                int pos = paraStart;
                while (pos < i) {
                    int lineW = 0;
                    int end = pos;
                    while (end < i) {
                        // The line width is a sum of single-character widths, not a measurement of
                        // the whole run.
                        int cw = textWidth(String.valueOf(full.charAt(end)));
                        // The end > pos test puts at least one character on each line, so a
                        // character wider than the content still advances pos and the loop ends.
                        if (lineW + cw > contentW && end > pos) break;
                        lineW += cw;
                        end++;
                    }
                    VisualLine vl = new VisualLine();
                    vl.start = pos;
                    vl.length = end - pos;
                    vl.paragraph = paraIdx;
                    visualLines.add(vl);
                    pos = end;
                }
                if (i < full.length()) {
                    VisualLine vl = new VisualLine();
                    vl.start = i;
                    vl.length = 1;
                    vl.paragraph = paraIdx;
                    visualLines.add(vl);
                } else if (paraStart == i && i > 0) {
                    // Text ending in '\n' gets an empty last line for the caret after it.
                    VisualLine vl = new VisualLine();
                    vl.start = i;
                    vl.length = 0;
                    vl.paragraph = paraIdx;
                    visualLines.add(vl);
                }
                paraStart = i + 1;
                paraIdx++;
            }
        }
        // Empty text produces no lines in the loop, because the trailing-line case needs i > 0;
        // this fallback guarantees at least one line, so get(size - 1) and get(0) are always
        // valid.
        if (visualLines.isEmpty()) {
            VisualLine vl = new VisualLine();
            vl.start = 0; vl.length = 0; vl.paragraph = 0;
            visualLines.add(vl);
        }
        layoutDirty = false;
    }

    private int totalContentHeight() {
        ensureLayout();
        // Adds 2 pixels of padding above and 2 below. Example: 10 lines at 12 pixels give 124.
        return visualLines.size() * lineHeight + 4;
    }

    private int visualLineCount() {
        ensureLayout();
        return visualLines.size();
    }

    private int cursorToVisualLine(int pos) {
        ensureLayout();
        for (int i = 0; i < visualLines.size(); i++) {
            VisualLine vl = visualLines.get(i);
            if (pos >= vl.start && pos < vl.start + vl.length) return i;
            // A position on the boundary between two wrapped lines matches the earlier line first.
            // The caret then draws at the end of that line, not at the start of the next. The
            // position after a '\n' starts the next line, so a marker line never takes its end.
            // Positions past every line fall back to the last line.
            if (pos == vl.start + vl.length && (vl.length == 0 || text.charAt(vl.start) != '\n')) return i;
        }
        return visualLines.size() - 1;
    }

    /**
     * Measures the part of the caret's visual line that lies before the position. Example:
     * position 2 in "ab\ncd" measures "ab"; a caret on a marker line or at a line start sits at
     * leftMargin.
     */
    private int cursorToX(int pos) {
        ensureLayout();
        int vlIdx = cursorToVisualLine(pos);
        VisualLine vl = visualLines.get(vlIdx);
        String sub = text.substring(vl.start, Math.min(pos, vl.start + vl.length));
        return leftMargin + textWidth(sub);
    }

    /**
     * Gives the top of the caret's row relative to the viewport, using the same 2-pixel top
     * padding as getVisibleY.
     */
    private int cursorToY(int pos) {
        ensureLayout();
        return 2 + cursorToVisualLine(pos) * lineHeight - scrollY;
    }

    private int getVisibleY(int visualLineIdx) {
        return 2 + visualLineIdx * lineHeight - scrollY;
    }

    /**
     * Picks the row by integer division, then tries every offset on that row from 0 to its length
     * and keeps the one whose prefix width is closest to the click. On a tie the earlier offset
     * wins because the test is strict. Example: py 30, scrollY 0 gives 28 / 12 = row 2.
     */
    private int charIndexFromPoint(int px, int py) {
        ensureLayout();
        // Division truncates toward zero, so clicks up to one line height above the padding still
        // map to row 0; only farther points reach the vlIdx < 0 branch.
        int vlIdx = (py + scrollY - 2) / lineHeight;
        if (vlIdx < 0) return 0;
        // Clicks below the last line put the cursor at the end of the text.
        if (vlIdx >= visualLines.size()) return text.length();
        VisualLine vl = visualLines.get(vlIdx);
        String lineText = text.substring(vl.start, Math.min(text.length(), vl.start + vl.length));
        int relX = px - leftMargin;
        // Clicks inside the left margin snap to the line start.
        if (relX <= 0) return vl.start;
        int bestPos = vl.start;
        int bestDist = Integer.MAX_VALUE;
        for (int pos = 0; pos <= lineText.length(); pos++) {
            int cx = pos > 0 ? textWidth(lineText.substring(0, pos)) : 0;
            int dist = Math.abs(relX - cx);
            if (dist < bestDist) { bestDist = dist; bestPos = vl.start + pos; }
        }
        return bestPos;
    }

    /**
     * The cursor always follows the moving end, so later moves and Shift steps continue from it.
     */
    private void extendSelection(int anchor, int pos) {
        pos = clampPos(pos);
        // The anchor is taken only when no selection exists yet. Later calls move just the free
        // end.
        if (!hasSelection()) selectionStart = anchor;
        selectionEnd = pos;
        cursorPos = pos;
        update();
    }

    /**
     * Uses the rebuilt layout to set the scroll range. Example: content 124 and view 100 give a
     * range of 0..24, and the value is capped at 24. When the content fits, the bar is hidden and
     * scrollY is reset to 0.
     */
    private void updateScrollBar() {
        int contentH = totalContentHeight(); int viewH = height();
        int maxScroll = Math.max(0, contentH - viewH);
        if (maxScroll > 0) { scrollBar.setVisible(true); scrollBar.setRange(0, maxScroll); scrollBar.setPageStep(viewH); scrollBar.setValue(Math.min(scrollY, maxScroll)); }
        else { scrollBar.setVisible(false); scrollY = 0; }
    }

    /**
     * If the caret row starts above the top padding, scrolls up by the overshoot; if its bottom
     * passes the view, scrolls down by the overshoot. Example: h 100 and cy 95 give 95 + 12 - 100
     * = 7 more pixels. The result is then clamped to the valid range.
     */
    private void ensureCursorVisible() {
        int cy = cursorToY(cursorPos);
        if (cy < 2) scrollY += cy - 2;
        else if (cy + lineHeight > height()) scrollY += (cy + lineHeight) - height();
        scrollY = Math.max(0, Math.min(scrollY, Math.max(0, totalContentHeight() - height())));
        updateScrollBar(); update();
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        // A new width changes the wrapping, so the layout is marked dirty before updateScrollBar
        // rebuilds it. The scroll bar is then placed as an 8-pixel strip on the right edge.
        super.resizeEvent(event); layoutDirty = true; updateScrollBar();
        int sbW = 8; scrollBar.setGeometry(width() - sbW, 0, sbW, height());
    }

    /**
     * The press position becomes the cursor and, through mouseMoveEvent, the anchor of the drag
     * selection, because extendSelection takes its anchor only while no selection exists.
     */
    @Override protected void mousePressEvent(QMouseEvent event) {
        if (!isEnabled()) return; setFocus();
        int pos = charIndexFromPoint(event.x(), event.y());
        clearSelection(); selecting = true; cursorPos = pos; resetCursorBlink(); update(); event.accept();
    }
    @Override protected void mouseMoveEvent(QMouseEvent event) { if (!isEnabled()) return; if (selecting) { extendSelection(cursorPos, charIndexFromPoint(event.x(), event.y())); event.accept(); } }
    /**
     * Ends the drag even when the widget is disabled, so selecting cannot stay stuck on.
     */
    @Override protected void mouseReleaseEvent(QMouseEvent event) { selecting = false; event.accept(); }
    /**
     * Scrolls only when the bar is visible. Each unit of wheel delta moves 20 pixels, and a
     * positive delta scrolls toward the top; the clamped value is pushed into the scroll bar.
     */
    @Override protected void wheelEvent(QWheelEvent event) { if (scrollBar.isVisible()) { scrollY += -event.delta() * 20; scrollY = Math.max(0, Math.min(scrollY, Math.max(0, totalContentHeight() - height()))); scrollBar.setValue(scrollY); event.accept(); } }

    /**
     * Ctrl+A, Ctrl+C, Ctrl+V and Ctrl+X return early. Any other Ctrl combination falls through to
     * the second switch, where Ctrl only changes Left and Right. Keys handled there are accepted,
     * and keys matched by no case are ignored.
     */
    @Override protected void keyPressEvent(QKeyEvent event) {
        if (!isEnabled()) return; resetCursorBlink();
        // GLFW modifier bits: 2 = control, 1 = shift
        boolean ctrl = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        if (ctrl) {
            switch (event.keyCode()) {
                case GLFW.GLFW_KEY_A: selectAll(); event.accept(); return; // A
                case GLFW.GLFW_KEY_C: copy(); event.accept(); return; // C
                case GLFW.GLFW_KEY_V: paste(); ensureCursorVisible(); event.accept(); return; // V
                case GLFW.GLFW_KEY_X: cut(); ensureCursorVisible(); event.accept(); return; // X
            }
        }
        event.accept();
        // A Shift selection is anchored where the cursor was before the key moved it.
        int anchor = cursorPos;
        switch (event.keyCode()) {
            case GLFW.GLFW_KEY_ENTER: case GLFW.GLFW_KEY_KP_ENTER: insert("\n"); ensureCursorVisible(); break; // Enter, keypad Enter
            case GLFW.GLFW_KEY_BACKSPACE: deleteBeforeCursor(); break; // Backspace
            case GLFW.GLFW_KEY_DELETE: deleteAfterCursor(); break; // Delete
            // Inserts tabWidth spaces (four by default) instead of a tab character.
            case GLFW.GLFW_KEY_TAB: { StringBuilder tab = new StringBuilder(); for (int i = 0; i < tabWidth; i++) tab.append(' '); insert(tab.toString()); } break; // Tab
            // Ctrl jumps to the start of the whole text. Example with Shift: cursor 5, Left twice
            // gives 4..5 and then 3..5, because the second call keeps the first anchor.
            case GLFW.GLFW_KEY_LEFT: if (ctrl) cursorPos = 0; else if (cursorPos > 0) cursorPos--; if (!shift) clearSelection(); else extendSelection(anchor, cursorPos); ensureCursorVisible(); update(); break; // Left
            case GLFW.GLFW_KEY_RIGHT: if (ctrl) cursorPos = text.length(); else if (cursorPos < text.length()) cursorPos++; if (!shift) clearSelection(); else extendSelection(anchor, cursorPos); ensureCursorVisible(); update(); break; // Right
            // Keeps the character offset within the visual line, capped at the previous line's
            // length. Example: offset 7 moving up to a 3-character line lands at that line's start
            // + 3. On the first line the cursor stays put.
            case GLFW.GLFW_KEY_UP: { // Up
                int vl = cursorToVisualLine(cursorPos);
                if (vl > 0) {
                    VisualLine prev = visualLines.get(vl - 1);
                    int offset = Math.min(cursorPos - visualLines.get(vl).start, prev.length);
                    cursorPos = prev.start + offset;
                }
                if (!shift) clearSelection(); else extendSelection(anchor, cursorPos);
                ensureCursorVisible(); update(); break;
            }
            case GLFW.GLFW_KEY_DOWN: { // Down
                int vl = cursorToVisualLine(cursorPos);
                if (vl < visualLines.size() - 1) {
                    VisualLine next = visualLines.get(vl + 1);
                    int offset = Math.min(cursorPos - visualLines.get(vl).start, next.length);
                    cursorPos = next.start + offset;
                }
                if (!shift) clearSelection(); else extendSelection(anchor, cursorPos);
                ensureCursorVisible(); update(); break;
            }
            // Goes to the start of the visual line, which is the wrap point for a wrapped
            // paragraph, not the start of the paragraph.
            case GLFW.GLFW_KEY_HOME: { // Home
                int vl = cursorToVisualLine(cursorPos);
                cursorPos = visualLines.get(vl).start;
                if (!shift) clearSelection(); else extendSelection(anchor, cursorPos);
                ensureCursorVisible(); update(); break;
            }
            case GLFW.GLFW_KEY_END: { // End
                int vl = cursorToVisualLine(cursorPos);
                VisualLine vlObj = visualLines.get(vl);
                cursorPos = vlObj.start + vlObj.length;
                // The clamp guards the End position against running past the text.
                if (cursorPos > text.length()) cursorPos = text.length();
                if (!shift) clearSelection(); else extendSelection(anchor, cursorPos);
                ensureCursorVisible(); update(); break;
            }
            // Printable characters are not inserted here; they arrive through charTypedEvent.
            default: event.ignore(); break;
        }
    }

    @Override protected void focusInEvent(QFocusEvent event) { resetCursorBlink(); update(); }
    /**
     * Losing focus drops the selection, so the highlight is gone when focus returns.
     */
    @Override protected void focusOutEvent(QFocusEvent event) { clearSelection(); update(); }
    /**
     * Rejects control codes below 32 and 127; Enter and Tab are handled in keyPressEvent instead.
     * Each accepted character scrolls the caret into view.
     */
    @Override public boolean charTypedEvent(int codePoint, int modifiers) { if (!isEnabled()) return false; if (codePoint < 32 || codePoint == 127) return false; insert(String.valueOf((char) codePoint)); ensureCursorVisible(); return true; }

    // ======================== Paint ========================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter(); if (p == null) return;
        // The layout must be current before the visible-row range below is computed from
        // visualLines.
        ensureLayout(); updateCursorBlink();
        int w = width(), h = height();

        // The default input background is painted only when no style-sheet background is set.
        if (qssBackgroundImage() == null && qssBorderImage() == null && qssBackgroundColor() == null) {
            p.fillRect(0, 0, w, h, QTheme.BG.input);
        }
        p.setColor(hasFocus() ? QTheme.BG.selected : QTheme.BORDER.normal);
        int contentRight = scrollBar.isVisible() ? scrollBar.x() : w;
        if (qssBorderRadius() > 0) {
            p.drawRoundRect(0, 0, width(), height(), qssBorderRadius(), 1f);
            // Text is clipped to the area inside the margins and the 2-pixel top and bottom
            // padding, ending at the scroll bar when it is shown.
            p.enableRoundClip(leftMargin, 2, contentRight - leftMargin - rightMargin, h - 4, qssBorderRadius());
        } else {
            p.drawRect(0, 0, w, h);
            p.enableClip(leftMargin, 2, contentRight - leftMargin - rightMargin, h - 4);
        }

        // Draw visible visual lines
        int visibleStart = Math.max(0, scrollY / lineHeight);
        int visibleEnd = Math.min(visualLines.size(), (scrollY + h) / lineHeight + 2);

        for (int i = visibleStart; i < visibleEnd; i++) {
            VisualLine vl = visualLines.get(i);
            int y = getVisibleY(i);
            if (y + lineHeight < 0 || y > h) continue;

            int lineStart = vl.start;
            int lineLen = vl.length;
            String segment = text.substring(lineStart, Math.min(text.length(), lineStart + lineLen));

            // Newline marker
            boolean isNewline = lineLen == 1 && lineStart < text.length() && text.charAt(lineStart) == '\n';
            if (isNewline) {
                p.setColor(QTheme.SPECIAL.newline);
                p.drawText("¶", leftMargin + 2, y);
                continue;
            }

            // Empty lines draw no text; only the caret can appear on them.
            if (segment.isEmpty()) continue;

            // Draw text with selection
            boolean hasSel = hasSelection();
            int selS = hasSel ? Math.min(selectionStart, selectionEnd) : -1;
            int selE = hasSel ? Math.max(selectionStart, selectionEnd) : -1;

            int drawX = leftMargin;
            // Draws the line in up to three runs when it overlaps the selection. Example: a line
            // at 10 with length 8 and selection 12..30 gives local bounds 2..8, so two characters
            // are drawn plain and the rest highlighted.
            if (hasSel && selE > lineStart && selS < lineStart + segment.length()) {
                int localSelS = Math.max(selS - lineStart, 0);
                int localSelE = Math.min(selE - lineStart, segment.length());

                // Pre-selection
                if (localSelS > 0) {
                    p.setColor(QTheme.TEXT.primary);
                    p.drawText(segment.substring(0, localSelS), drawX, y);
                }
                int selDrawX = drawX + textWidth(segment.substring(0, localSelS));
                int selW = textWidth(segment.substring(localSelS, localSelE));
                p.fillRect(selDrawX, y, selW, lineHeight, QTheme.BG.selected);
                p.setColor(QTheme.TEXT.selected);
                p.drawText(segment.substring(localSelS, localSelE), selDrawX, y);
                if (localSelE < segment.length()) {
                    int afterX = selDrawX + selW;
                    p.setColor(QTheme.TEXT.primary);
                    p.drawText(segment.substring(localSelE), afterX, y);
                }
            } else {
                p.setColor(QTheme.TEXT.primary);
                p.drawText(segment, drawX, y);
            }
        }

        // Draw cursor
        if (hasFocus() && cursorBlinkState) {
            int cx = cursorToX(cursorPos);
            int cy = cursorToY(cursorPos);
            if (cy >= 0 && cy < h) {
                p.setColor(QTheme.SPECIAL.cursor);
                p.fillRect(cx, cy, 1, lineHeight);
            }
        }

        // Turns off whichever clip was enabled above, round or rectangular.
        p.disableClip();
    }

    /**
     * Without focus the state is forced visible, so the caret shows as soon as focus returns.
     */
    private void updateCursorBlink() { if (!hasFocus()) { cursorBlinkState = true; return; } long now = System.currentTimeMillis(); if (now - lastCursorBlink >= CURSOR_BLINK) { cursorBlinkState = !cursorBlinkState; lastCursorBlink = now; } }

    /**
     * Empty text is written too, so a field cleared by the user is loaded empty. loadState leaves
     * the current text untouched when the key is missing.
     */
    @Override public void saveState(CompoundTag tag, HolderLookup.Provider registries) { tag.putString("text", text.toString()); tag.putInt("cursorPos", cursorPos); }
    /**
     * The text is restored before the cursor, so the clamp uses the loaded length. Loading neither
     * emits TEXT_CHANGED nor marks the state dirty, so a bound property is not updated by a load.
     */
    @Override public void loadState(CompoundTag tag, HolderLookup.Provider registries) { if (tag.contains("text")) { text.setLength(0); text.append(tag.getString("text")); clearSelection(); layoutDirty = true; } if (tag.contains("cursorPos")) { cursorPos = tag.getInt("cursorPos"); clampCursor(); } update(); }
    /**
     * Preferred size of 300 by 120 pixels; the minimum hint below is 40 by 20.
     */
    @Override public QSize sizeHint() { return new QSize(300, 120); }
    @Override public QSize minimumSizeHint() { return new QSize(40, 20); }
}
