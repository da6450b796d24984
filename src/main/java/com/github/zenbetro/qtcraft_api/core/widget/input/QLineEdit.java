/*
 * Single-line text field that keeps its text in a StringBuilder with a cursor index and an
 * optional selection range, and turns key presses, typed characters, mouse drags and clipboard
 * actions into edits. The editing methods setText, insert and the three delete helpers each mark
 * state dirty, emit TEXT_CHANGED, refresh the completer popup and repaint, so listeners and the
 * popup follow each change. insert and setText consult the optional validator, and only insert
 * enforces maxLength. paintEvent, mouse hits and selection all measure the display text, which in
 * Password mode is one '*' per character. saveState and loadState carry only the text through an
 * NBT tag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QFocusEvent;
import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.lwjgl.glfw.GLFW;

/**
 * Text input field, analogous to QLineEdit.
 * <p>
 * Supports normal and hidden (password) echo modes, placeholder text,
 * maximum length, and text selection.
 */
public class QLineEdit extends QWidget {

    /**
     * Emitted with the full new text after each edit. Replacing a selection through insert emits
     * it twice, once after the deletion and once after the insertion, and setText emits even when
     * the text is unchanged.
     */
    public final static SignalKeyConsumer<String> TEXT_CHANGED = SignalSlotUtil.createSignalConsumer("textChanged");
    /**
     * Emitted by Enter or keypad Enter only while no completer popup is showing.
     */
    public final static SignalKeyRunner RETURN_PRESSED = SignalSlotUtil.createSignalRunner("returnPressed");

    public enum EchoMode { Normal, Password }

    /**
     * Holds the real characters. Password mode only changes what getDisplayText returns, and both
     * have the same length, so cursor and selection indexes fit either.
     */
    private StringBuilder text = new StringBuilder();
    /**
     * Index between characters, from 0 (before the first character) to the text length.
     */
    private int cursorPos = 0;
    /**
     * selectionStart is the anchor and selectionEnd the moving end, so selectionEnd can be the
     * smaller one; -1 in either means no selection, and equal values also count as none.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * True from a mouse press until release or clearSelection; mouseMoveEvent extends the
     * selection only while it is set, and setCursorPosition keeps the selection while it is set.
     */
    private boolean selecting = false;

    private String placeholderText = "";
    private EchoMode echoMode = EchoMode.Normal;
    /**
     * Checked only by insert, so setText, loadState and setMaxLength itself can leave the text
     * longer than this.
     */
    private int maxLength = Integer.MAX_VALUE;

    // QSS-styleable colors
    public QColor textColor;            // null → QTheme.TEXT.primary
    public QColor placeholderColor;     // null → QTheme.TEXT.placeholder
    public QColor selectionBg;          // null → QTheme.BG.selected
    public QColor selectionText;        // null → QTheme.TEXT.selected
    public QColor backgroundColor;      // null → QTheme.BG.input
    public QColor borderColor;          // null → QTheme.BORDER.normal
    public QColor focusBorderColor;     // null → QTheme.BG.selected
    public QColor cursorColor;          // null → QTheme.SPECIAL.cursor

    // Cursor blink
    private long lastCursorBlink = 0;
    private boolean cursorBlinkState = true;
    /**
     * updateCursorBlink flips the visible state once this many milliseconds have passed since the
     * last flip or reset.
     */
    private static final long CURSOR_BLINK_INTERVAL = 500; // ms

    // Inner padding
    private int leftPadding = 4;
    /**
     * Together with leftPadding this insets the clip rectangle in paintEvent; leftPadding is also
     * the x of character position 0.
     */
    private int rightPadding = 4;
    
    // Validator and completer
    private QValidator validator;
    private QCompleter completer;

    public QLineEdit() {
        setFocusPolicy(FocusPolicy.StrongFocus);
        // Starts the blink clock so the cursor stays visible for a full interval after creation.
        lastCursorBlink = System.currentTimeMillis();
    }

    @Override
    protected boolean isCustomBackgroundPainted() { return false; }

    public QLineEdit(String text) {
        this();
        // Runs through setText; no validator can be set yet, so the text is taken as given.
        setText(text);
    }

    // ========================================================================
    // Property binding
    // ========================================================================

    public QLineEdit twoWayBind(QProperty<String> prop) {
        // The property's current value is copied in first, then both directions are wired. Each
        // side writes only when the value differs, so a change does not bounce back and forth
        // forever.
        setText(prop.get());
        prop.onChange(v -> { if (!v.equals(text())) setText(v); });
        connect(TEXT_CHANGED, this, new SlotKeyConsumer<>("twoWayBind",
                (self, v) -> { if (!v.equals(prop.get())) prop.set(v); }));
        return this;
    }

    // ========================================================================
    // Text API
    // ========================================================================

    public String text() { return text.toString(); }

    public void setText(String newText) {
        // Null becomes empty. Invalid text gets one fixup pass and the fixed text is kept without
        // being validated again; Intermediate and Acceptable text is stored unchanged.
        String safe = newText != null ? newText : "";
        if (validator != null) {
            var st = validator.validate(safe);
            if (st == QValidator.State.Invalid) {
                StringBuilder sb = new StringBuilder(safe);
                validator.fixup(sb);
                safe = sb.toString();
            }
        }
        // The buffer is replaced outright while the cursor index is only clamped: a cursor at 8
        // with new text "abc" ends at 3.
        this.text = new StringBuilder(safe);
        clampCursor();
        clearSelection();
        markStateDirty();
        emit(TEXT_CHANGED, text());
        updateCompleterPopup();
        update();
    }

    /**
     * Typed or pasted text replaces any selection. The room left and the validator see the text
     * without the selection, and the selection is removed only when the insert is taken.
     */
    public void insert(String s) {
        if (s == null || s.isEmpty()) return;
        // Any selection is cut out first to measure room. For text "hello" with selection 1..3,
        // maxLength 5 and s "XY": rest is "hlo", room is 2 and candidate is "hXYlo"; with s "XYZ"
        // only "XY" is kept.
        int at = hasSelection() ? Math.min(selectionStart, selectionEnd) : cursorPos;
        int end = hasSelection() ? Math.max(selectionStart, selectionEnd) : cursorPos;
        String rest = text.substring(0, at) + text.substring(end);
        int room = maxLength - rest.length();
        // When the remaining text already fills maxLength the whole insert is dropped and the
        // selection survives.
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        // Validate the resulting string
        String candidate = rest.substring(0, at) + s + rest.substring(at);
        if (validator != null) {
            QValidator.State st = validator.validate(candidate);
            if (st == QValidator.State.Invalid) return;
            // Intermediate text passes only when candidate equals rest with s appended, which
            // holds when inserting at the end of the remaining text; an Intermediate result from
            // an insert in the middle is refused.
            if (st == QValidator.State.Intermediate && !candidate.equals(rest + s)) return;
        }
        // The selection is removed only now. deleteSelection puts cursorPos on the lower selection
        // bound, which equals at, so the insert lands where the candidate was built; without a
        // selection cursorPos already equals at.
        deleteSelection();
        text.insert(cursorPos, s);
        cursorPos += s.length();
        clearSelection();
        markStateDirty();
        emit(TEXT_CHANGED, text());
        updateCompleterPopup();
        update();
    }

    public void clear() { setText(""); }

    public int maxLength() { return maxLength; }

    /**
     * Negative lengths become 0, which turns every later insert into a no-op; existing text is not
     * shortened.
     */
    public void setMaxLength(int len) { this.maxLength = Math.max(0, len); }

    // ========================================================================
    // Placeholder & echo mode
    // ========================================================================

    public String placeholderText() { return placeholderText; }

    public void setPlaceholderText(String text) {
        this.placeholderText = text != null ? text : "";
        update();
    }

    public EchoMode echoMode() { return echoMode; }

    public void setEchoMode(EchoMode mode) {
        // Switching mode keeps the text; only the displayed characters, selectedText and pixel
        // measurements change.
        this.echoMode = mode;
        update();
    }

    // ========================================================================
    // Cursor / selection
    // ========================================================================

    public int cursorPosition() { return cursorPos; }

    public void setCursorPosition(int pos) {
        // Clamped to 0..length. During a mouse drag the selection is kept, otherwise it is
        // dropped; the blink reset shows the cursor right away.
        this.cursorPos = clampPos(pos);
        if (!selecting) clearSelection();
        resetCursorBlink();
        update();
    }

    public boolean hasSelection() {
        return selectionStart >= 0 && selectionEnd >= 0 && selectionStart != selectionEnd;
    }

    public String selectedText() {
        if (!hasSelection()) return "";
        int s = Math.min(selectionStart, selectionEnd);
        int e = Math.max(selectionStart, selectionEnd);
        // Cut from the display text, so in Password mode copy and cut yield asterisks rather than
        // the real characters.
        return getDisplayText().substring(s, e);
    }

    public void selectAll() {
        // An empty text gives 0..0, which hasSelection treats as no selection; the cursor lands at
        // the end.
        selectionStart = 0;
        selectionEnd = getDisplayText().length();
        cursorPos = selectionEnd;
        update();
    }

    public void clearSelection() {
        selectionStart = -1;
        selectionEnd = -1;
        // Also ends any mouse-drag selection, so later mouse moves no longer extend.
        selecting = false;
    }

    // ========================================================================
    // Display text (respects echo mode)
    // ========================================================================

    public String getDisplayText() {
        if (echoMode == EchoMode.Password) return "*".repeat(text.length());
        return text.toString();
    }

    // ========================================================================
    // Clipboard
    // ========================================================================

    public void copy() {
        if (hasSelection()) {
            StringSelection sel = new StringSelection(selectedText());
            // No clipboard owner is registered.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
        }
    }

    public void cut() {
        if (hasSelection()) {
            copy();
            // copy must run first because it reads the selection that deleteSelection then clears.
            deleteSelection();
        }
    }

    public void paste() {
        // Any failure, such as a clipboard without text, is swallowed and leaves the field
        // unchanged. Pasted text goes through insert, so selection replacement, maxLength and the
        // validator apply.
        try {
            String data = (String) Toolkit.getDefaultToolkit()
                    .getSystemClipboard().getData(DataFlavor.stringFlavor);
            if (data != null) {
                insert(data);
            }
        } catch (Exception ignored) {}
    }

    // ========================================================================
    // Validators & completer
    // ========================================================================

    public void setValidator(QValidator v) { this.validator = v; }

    public QValidator validator() { return validator; }

    public void setCompleter(QCompleter c) {
        this.completer = c;
        if (c != null) {
            // Complete on select
            c.connect(QCompleter.ACTIVATED, this, SignalSlotUtil.createSlotConsumer("onComplete",
                    (self, completion) -> {
                        // The completion replaces the word before the cursor, and the cursor moves
                        // to the end of the completion.
                        int start = cursorPos - currentWordPrefix().length();
                        // For text "foo ba" with the cursor at 6, the prefix is "ba", start is 4,
                        // and completion "bar" gives "foo bar" with the cursor at 7. setText only
                        // clamps the old cursor, so the cursor is set afterwards.
                        setText(text.substring(0, start) + completion + text.substring(cursorPos));
                        cursorPos = start + completion.length();
                        // Refreshed again because setText refreshed the popup with the old cursor
                        // position.
                        updateCompleterPopup();
                        update();
                    }));
        }
    }

    public QCompleter completer() { return completer; }

    private void updateCompleterPopup() {
        // Without a completer nothing happens. An empty word before the cursor, such as right
        // after a space, hides the popup; otherwise the popup is shown anchored to this field when
        // filtering leaves any match and hidden when none remain.
        if (completer == null) return;
        // Extract current word being typed (word before cursor)
        String word = currentWordPrefix();
        if (word.isEmpty()) { completer.hidePopup(); return; }
        completer.filterCompletions(word);
        if (!completer.filterCompletions(word).isEmpty()) {
            completer.showPopup(this);
        } else {
            completer.hidePopup();
        }
    }

    private String currentWordPrefix() {
        // Return the word immediately before the cursor
        int start = cursorPos;
        // Walks left over letters, digits and '_': for "a.b_c1" with the cursor at the end this
        // yields "b_c1".
        while (start > 0) {
            char c = text.charAt(start - 1);
            if (Character.isLetterOrDigit(c) || c == '_') start--;
            else break;
        }
        return text.substring(start, cursorPos);
    }

    // ========================================================================
    // Internal editing
    // ========================================================================

    private void deleteSelection() {
        // The range is normalized because a leftward selection has selectionEnd below
        // selectionStart; the cursor then sits where the removed range began.
        if (!hasSelection()) return;
        int s = Math.min(selectionStart, selectionEnd);
        int e = Math.max(selectionStart, selectionEnd);
        text.delete(s, e);
        cursorPos = s;
        clearSelection();
        markStateDirty();
        emit(TEXT_CHANGED, text());
        updateCompleterPopup();
        update();
    }

    private void deleteBeforeCursor() {
        // Backspace removes the selection when there is one, otherwise the character left of the
        // cursor; at position 0 it does nothing.
        if (hasSelection()) { deleteSelection(); return; }
        if (cursorPos > 0) {
            text.deleteCharAt(cursorPos - 1);
            cursorPos--;
            markStateDirty();
            emit(TEXT_CHANGED, text());
            updateCompleterPopup();
            update();
        }
    }

    private void deleteAfterCursor() {
        if (hasSelection()) { deleteSelection(); return; }
        if (cursorPos < text.length()) {
            // The cursor stays put because the following characters shift left onto it; at the end
            // of the text nothing happens.
            text.deleteCharAt(cursorPos);
            markStateDirty();
            emit(TEXT_CHANGED, text());
            updateCompleterPopup();
            update();
        }
    }

    private void extendSelection(int anchor, int newPos) {
        newPos = clampPos(newPos);
        // The anchor is taken only when no selection exists yet. Later calls move just the far
        // end.
        if (!hasSelection()) selectionStart = anchor;
        // Shift+Left from position 5 with no selection gives anchor 5 and cursor 4, so the
        // selection is 5..4 and readers normalize it. If the two ends meet again the selection
        // counts as empty and the next call re-anchors at the given anchor.
        selectionEnd = newPos;
        cursorPos = newPos;
        update();
    }

    private int clampPos(int pos) {
        // Keeps a position inside 0..text length; negative values give 0.
        return Math.max(0, Math.min(text.length(), pos));
    }

    private void clampCursor() {
        cursorPos = clampPos(cursorPos);
    }

    // ========================================================================
    // Cursor blink
    // ========================================================================

    private void resetCursorBlink() {
        // Makes the cursor visible and restarts the interval, so it does not vanish right after a
        // key press or click.
        cursorBlinkState = true;
        lastCursorBlink = System.currentTimeMillis();
    }

    private void updateCursorBlink() {
        // Without focus the state is held visible so the cursor shows at once on focus. The toggle
        // happens only when paintEvent calls this, so a long gap between paints flips the state
        // once, not several times.
        if (!hasFocus()) { cursorBlinkState = true; return; }
        long now = System.currentTimeMillis();
        if (now - lastCursorBlink >= CURSOR_BLINK_INTERVAL) {
            cursorBlinkState = !cursorBlinkState;
            lastCursorBlink = now;
        }
    }

    // ========================================================================
    // Layout helpers — cursor coordinate conversion
    // ========================================================================

    /**
     * Calculates the pixel X position for a character position within the display text.
     */
    private int cursorToX(int pos) {
        // Positions at or below 0 map to the left padding and positions past the end clamp to the
        // end; there is no scroll offset.
        if (pos <= 0) return leftPadding;
        String display = getDisplayText();
        if (pos > display.length()) pos = display.length();
        return leftPadding + textWidth(display.substring(0, pos));
    }

    private static int textWidth(String s) {
        return QWidget.fontWidth(s);
    }

    /**
     * Finds the nearest character position for a given pixel X coordinate.
     */
    private int charIndexFromX(int x) {
        // Measures every prefix and picks the character boundary nearest the click, which costs
        // time quadratic in length; the strict comparison gives ties to the earlier boundary. If
        // each character were 6 px wide, a click 9 px past the padding has distances 9, 3, 3 for
        // positions 0, 1, 2 and returns 1.
        String display = getDisplayText();
        if (display.isEmpty()) return 0;
        x -= leftPadding;
        // Clicks in the left padding or left of the widget go to position 0.
        if (x <= 0) return 0;

        int bestPos = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int pos = 0; pos <= display.length(); pos++) {
            int cx = pos > 0 ? textWidth(display.substring(0, pos)) : 0;
            int dist = Math.abs(x - cx);
            if (dist < bestDist) {
                bestDist = dist;
                bestPos = pos;
            }
        }
        return bestPos;
    }

    private int painterTextWidth(String s) {
        return textWidth(s);
    }

    // ========================================================================
    // QWidget overrides — mouse
    // ========================================================================

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Disabled fields ignore the press without accepting it. A press drops any old selection,
        // places the cursor at the nearest boundary and arms drag selection; the press point
        // becomes the anchor on the first mouse move.
        if (!isEnabled()) return;
        setFocus();
        int pos = charIndexFromX(event.x());
        clearSelection();
        selecting = true;
        cursorPos = pos;
        resetCursorBlink();
        update();
        event.accept();
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        if (!isEnabled()) return;
        if (selecting) {
            // cursorPos acts as the anchor only on the first move after a press; once a selection
            // exists extendSelection ignores it.
            extendSelection(cursorPos, charIndexFromX(event.x()));
            event.accept();
        }
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // Ends drag selection but keeps whatever range was selected.
        selecting = false;
        event.accept();
    }

    // ========================================================================
    // QWidget overrides — keyboard
    // ========================================================================

    @Override
    protected void keyPressEvent(QKeyEvent event) {
        if (!isEnabled()) return;
        // The event is accepted before dispatch and only the default branch marks it ignored, so
        // A, C, X and V without Control are still accepted and do nothing; printable input arrives
        // through charTypedEvent.
        resetCursorBlink();
        event.accept();

        boolean control = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;

        // Let completer handle navigation keys first when popup is visible
        if (completer != null && completer.isPopupVisible()) {
            // Keys the completer consumes skip the rest of the method; keys it declines fall
            // through to the normal handling.
            if (completer.handleKeyEvent(event)) return;
        }
        // A Shift selection is anchored where the cursor was before the key moved it.
        int anchor = cursorPos;

        switch (event.keyCode()) {
            // Control jumps to the very start or end, not by word. Without Shift any selection is
            // dropped; with Shift the selection runs from the pre-move cursor to the new position.
            case GLFW.GLFW_KEY_LEFT:
                if (control) cursorPos = 0;
                else if (cursorPos > 0) cursorPos--;
                if (!shift) clearSelection();
                else extendSelection(anchor, cursorPos);
                update();
                break;

            case GLFW.GLFW_KEY_RIGHT:
                if (control) cursorPos = text.length();
                else if (cursorPos < text.length()) cursorPos++;
                if (!shift) clearSelection();
                else extendSelection(anchor, cursorPos);
                update();
                break;

            case GLFW.GLFW_KEY_HOME:
                cursorPos = 0;
                if (!shift) clearSelection();
                else extendSelection(anchor, 0);
                update();
                break;

            case GLFW.GLFW_KEY_END:
                cursorPos = text.length();
                if (!shift) clearSelection();
                else extendSelection(anchor, text.length());
                update();
                break;

            case GLFW.GLFW_KEY_BACKSPACE:
                deleteBeforeCursor();
                // The delete helpers refresh the popup only after an actual change; this call also
                // refreshes it when nothing was deleted.
                updateCompleterPopup();
                break;

            case GLFW.GLFW_KEY_DELETE:
                deleteAfterCursor();
                updateCompleterPopup();
                break;

            // A visible popup that declined the key makes Enter a no-op.
            case GLFW.GLFW_KEY_ENTER: case GLFW.GLFW_KEY_KP_ENTER:
                // If completer accepted it above, we won't reach here
                if (completer == null || !completer.isPopupVisible())
                    emit(RETURN_PRESSED);
                break;

            case GLFW.GLFW_KEY_TAB:
                // With a completer, Tab re-runs the prefix filter to show or hide the popup; the
                // key is accepted either way.
                if (completer != null)
                    updateCompleterPopup();
                break;

            case GLFW.GLFW_KEY_A:
                if (control) selectAll();
                break;

            case GLFW.GLFW_KEY_C:
                if (control) copy();
                break;

            case GLFW.GLFW_KEY_X:
                if (control) cut();
                break;

            case GLFW.GLFW_KEY_V:
                if (control) paste();
                break;

            // Up and Down reach here with the popup visible only if handleKeyEvent declined them,
            // and then do nothing.
            case GLFW.GLFW_KEY_UP: case GLFW.GLFW_KEY_DOWN:
                if (completer != null && !completer.isPopupVisible())
                    updateCompleterPopup(); // show popup on arrow keys
                break;

            default:
                event.ignore();
                break;
        }
    }

    /**
     * Releases need no handling; the event is neither accepted nor ignored here.
     */
    @Override
    protected void keyReleaseEvent(QKeyEvent event) {}

    // ========================================================================
    // QWidget overrides — focus
    // ========================================================================

    @Override
    protected void focusInEvent(QFocusEvent event) {
        resetCursorBlink();
        update();
    }

    @Override
    protected void focusOutEvent(QFocusEvent event) {
        // Losing focus drops the selection and closes the popup; text and cursor stay.
        clearSelection();
        if (completer != null) completer.hidePopup();
        update();
    }

    // ========================================================================
    // QWidget overrides — character input
    // ========================================================================

    @Override
    public boolean charTypedEvent(int codePoint, int modifiers) {
        if (!isEnabled()) return false;
        // Control characters below 32 and DEL (127) are refused and reported unhandled. Accepted
        // input goes through insert, so it replaces a selection and obeys maxLength and the
        // validator.
        if (codePoint >= 32 && codePoint != 127) {
            insert(String.valueOf((char) codePoint));
            return true;
        }
        return false;
    }

    // ========================================================================
    // QWidget overrides — painting
    // ========================================================================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;
        // Blink state is advanced before drawing so this frame's cursor visibility is fixed. The
        // default fill below is skipped when QSS supplies a background image, a border image or a
        // background color.
        updateCursorBlink();

        // QSS-controlled background or default
        if (qssBackgroundImage() == null && qssBorderImage() == null && qssBackgroundColor() == null)
            painter.fillRect(0, 0, width(), height(),
                    backgroundColor != null ? backgroundColor : QTheme.BG.input);

        // Border
        painter.setColor(hasFocus()
                ? (focusBorderColor != null ? focusBorderColor : QTheme.BG.selected)
                : (borderColor != null ? borderColor : QTheme.BORDER.normal));
        // With a QSS border radius the border and clip are rounded. The clip excludes the padding
        // on both sides and 1 px at top and bottom, so text past the right inner edge is cut off,
        // not drawn over the border.
        if (qssBorderRadius() > 0) {
            painter.drawRoundRect(0, 0, width(), height(), qssBorderRadius(), 1.0f);
            painter.enableRoundClip(leftPadding, 1, width() - leftPadding - rightPadding, height() - 2, qssBorderRadius());
        } else {
            painter.drawRect(0, 0, width(), height());
            painter.enableClip(leftPadding, 1, width() - leftPadding - rightPadding, height() - 2);
        }

        String display = getDisplayText();
        boolean hasContent = !display.isEmpty();

        // The placeholder shows only while the field is empty and unfocused; a focused empty field
        // shows just the cursor.
        if (!hasContent && placeholderText != null && !placeholderText.isEmpty() && !hasFocus()) {
            // Placeholder
            painter.setColor(placeholderColor != null ? placeholderColor : QTheme.TEXT.placeholder);
            painter.drawText(placeholderText, leftPadding, (height() - painter.textHeight()) / 2);
        } else if (hasContent) {
            int textY = (height() - painter.textHeight()) / 2;
            QColor activeText = qssForegroundColor() != null ? qssForegroundColor() : (textColor != null ? textColor : QTheme.TEXT.primary);

            // With a selection the text is drawn in three runs so the selected part gets its own
            // color over the selection box; each run starts at cursorToX of its first index, so
            // the runs line up with cursor positions.
            if (hasSelection()) {
                int selS = Math.min(selectionStart, selectionEnd);
                int selE = Math.max(selectionStart, selectionEnd);
                int selX = cursorToX(selS);
                // The box width comes from two prefix widths: prefixes of 12 and 30 px give an 18
                // px box starting at leftPadding plus 12.
                int selW = cursorToX(selE) - selX;

                // Selection background — vertically centered
                painter.fillRect(selX, 3, selW,
                        height() - 6, selectionBg != null ? selectionBg : QTheme.BG.selected);

                // Text before selection
                if (selS > 0) {
                    painter.setColor(activeText);
                    painter.drawText(display.substring(0, selS), leftPadding, textY);
                }
                // Selected text
                painter.setColor(selectionText != null ? selectionText : QTheme.TEXT.selected);
                painter.drawText(display.substring(selS, selE), selX, textY);
                // Text after selection
                if (selE < display.length()) {
                    painter.setColor(activeText);
                    painter.drawText(display.substring(selE), cursorToX(selE), textY);
                }
            } else {
                painter.setColor(activeText);
                painter.drawText(display, leftPadding, textY);
            }
        }

        // Cursor — centered in the text field
        if (hasFocus() && cursorBlinkState) {
            // A 1 px bar at the cursor boundary, 8 px shorter than the field and vertically
            // centered.
            int cx = cursorToX(cursorPos);
            painter.setColor(cursorColor != null ? cursorColor : QTheme.SPECIAL.cursor);
            int cursorHeight = height() - 8;
            painter.fillRect(cx, (height() - cursorHeight) / 2, 1, cursorHeight);
        }

        // Removes the clip so painting after this method is not restricted to the field's inner
        // area.
        painter.disableClip();
    }

    // ========================================================================
    // Serialization
    // ========================================================================

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        // Empty text is written too, so a field cleared by the user is loaded empty. loadState
        // leaves the current text untouched when the key is missing.
        tag.putString("text", text.toString());
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // The buffer is replaced in place without the validator, maxLength, TEXT_CHANGED or a
        // repaint; the cursor is clamped into the loaded text and the selection cleared.
        if (tag.contains("text")) { text.setLength(0); text.append(tag.getString("text")); clampCursor(); clearSelection(); }
    }

    // ========================================================================
    // Size hints
    // ========================================================================

    @Override
    public QSize sizeHint() {
        int textW = fontWidth(getDisplayText());
        // Width is the display text plus 16 px, at least 60: a 30 px text gives 60 and a 100 px
        // text gives 116. Height is fixed at 20.
        return new QSize(Math.max(60, textW + 16), 20);
    }

    @Override
    public QSize minimumSizeHint() {
        return new QSize(20, 18);
    }
}
