/*
 * A clickable push button widget: mouse press and release drive a four-value State, and a left
 * release that ends a press here emits the CLICKED signal, then runs the shared sound callback.
 * Hover and enable changes also move the state, each followed by update() so paintEvent redraws
 * with colours picked from the state. QSS background, border image or foreground values override
 * those colours when set. setOnClick and bindText are shortcuts that wire a callback into the
 * signal, or a string property into the text.
 */
package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyRunner;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyRunner;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import net.minecraft.network.chat.Component;

public class QPushButton extends QWidget {

    public enum State {
        NORMAL, HOVERED, PRESSED, DISABLED
    }

    public static final SignalKeyRunner CLICKED = SignalSlotUtil.createSignalRunner("clicked");

    /**
     * Shared by every button and subclass; null means clicks play no sound.
     */
    public static Runnable soundPlayer;

    public static void setSoundPlayer(Runnable player) {
        soundPlayer = player;
    }

    public void setOnClick(Runnable action) {
        // disConnect gets a placeholder slot with the onClick key before the slot that runs action
        // is connected; both slots share that key.
        disConnect(CLICKED, this, new SlotKeyRunner("onClick", btn -> {}));
        SlotKeyRunner<QPushButton> slot = new SlotKeyRunner<>("onClick", btn -> action.run());
        connect(CLICKED, this, slot);
    }

    private Component text;
    protected State state = State.NORMAL;

    public QPushButton() {
    }

    public QPushButton(Component text) {
        this.text = text;
        // Only this constructor sets click focus; the no-argument one keeps whatever focus policy
        // the base widget has.
        setFocusPolicy(FocusPolicy.ClickFocus);
    }

    public Component text() { return text; }
    public String textString() { return text != null ? text.getString() : ""; }
    public void setText(Component text) {
        // Compared by reference, so a new Component with the same content still triggers a
        // repaint.
        if (this.text != text) {
            this.text = text;
            update();
        }
    }

    public State state() { return state; }

    public QPushButton bindText(QProperty<String> prop) {
        // Applies the current value at once, then again on each change the property reports.
        setText(Component.literal(prop.get()));
        prop.onChange(v -> setText(Component.literal(v)));
        return this;
    }

    @Override
    protected boolean isPressed() { return state == State.PRESSED; }

    @Override
    protected boolean isCustomBackgroundPainted() { return true; }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling lands on NORMAL even when the pointer is over the button, until the next
        // hover enter.
        state = enabled ? State.NORMAL : State.DISABLED;
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        QColor bg, border, textColor;
        // Theme colours are picked for every state, but bg is only used in the final fallback
        // branch, and border is skipped only for a rounded QSS colour fill.
        switch (state) {
            case HOVERED:  bg = QTheme.BG.hover;   border = QTheme.BORDER.hover; textColor = QTheme.TEXT.primary; break;
            case PRESSED:  bg = QTheme.BG.pressed; border = QTheme.BORDER.pressed; textColor = QTheme.TEXT.primary; break;
            case DISABLED: bg = QTheme.BG.disabled; border = QTheme.BORDER.disabled; textColor = QTheme.TEXT.disabled; break;
            case NORMAL: default: bg = QTheme.BG.fore; border = QTheme.BORDER.normal; textColor = QTheme.TEXT.primary; break;
        }

        String bgImg = qssBackgroundImage();
        if (bgImg != null) {
            String repeat = qssBackgroundRepeat();
            String pos = qssBackgroundPosition();
            // Any repeat value other than no-repeat, including null, tiles 32x32 copies from the
            // top-left; with width 100, tiles start at x 0, 32, 64 and 96, the last one drawn full
            // size.
            boolean tile = !"no-repeat".equals(repeat);
            if (tile) {
                int tw = 32;
                int th = 32;
                for (int y = 0; y < height(); y += th) {
                    for (int x = 0; x < width(); x += tw) {
                        painter.drawTexture(bgImg, x, y, tw, th);
                    }
                }
            } else {
                // Untiled images are capped at 64x64 and placed by pos: left or right move only x,
                // top or bottom move only y, and anything else centres that axis; width 100 with
                // pos right gives dx 36, while pos left keeps dy centred.
                int iw = Math.min(width(), 64);
                int ih = Math.min(height(), 64);
                int dx = switch (pos != null ? pos : "center") { case "left" -> 0; case "right" -> width()-iw; default -> (width()-iw)/2; };
                int dy = switch (pos != null ? pos : "center") { case "top" -> 0; case "bottom" -> height()-ih; default -> (height()-ih)/2; };
                painter.drawTexture(bgImg, dx, dy, iw, ih);
            }
            painter.setColor(border);
            painter.drawRect(0, 0, width(), height());
        } else if (qssBackgroundColor() != null) {
            // A rounded QSS fill gets no border outline; the square fill does.
            if (qssBorderRadius() > 0) {
                painter.fillRoundRect(0, 0, width(), height(), qssBorderRadius(), qssBackgroundColor());
            } else {
                painter.fillRect(0, 0, width(), height(), qssBackgroundColor());
                painter.setColor(border);
                painter.drawRect(0, 0, width(), height());
            }
        } else {
            painter.fillRect(0, 0, width(), height(), bg);
            painter.setColor(border);
            painter.drawRect(0, 0, width(), height());
        }

        // Drawn over whichever background was chosen, stretched to the full widget size.
        if (qssBorderImage() != null) {
            painter.drawTexture(qssBorderImage(), 0, 0, width(), height());
        }

        if (text != null) {
            painter.setColor(qssForegroundColor() != null ? qssForegroundColor() : textColor);
            int tw = painter.textWidth(text);
            int tx = (width() - tw) / 2;
            int ty = (height() - painter.textHeight()) / 2;
            // A one-pixel shift down and right gives the pressed look.
            if (state == State.PRESSED) { tx++; ty++; }
            painter.drawText(text, tx, ty);
        }
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (!isEnabled()) return;
        // Only the left button is handled; presses with other buttons are left unaccepted.
        if (event.button() == QMouseEvent.Button.Left) {
            state = State.PRESSED;
            update();
            event.accept();
        }
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        if (!isEnabled()) return;
        if (event.button() == QMouseEvent.Button.Left) {
            // A click needs the press to have started here and still stand: hoverLeaveEvent resets
            // PRESSED to NORMAL, so dragging off the button before release emits nothing. CLICKED
            // is emitted before the sound plays.
            if (state == State.PRESSED) {
                emit(CLICKED);
                if (soundPlayer != null) soundPlayer.run();
            }
            state = isHovered() ? State.HOVERED : State.NORMAL;
            update();
            event.accept();
        }
    }

    @Override
    protected void hoverEnterEvent(QEvent event) {
        super.hoverEnterEvent(event);
        // Skipped while PRESSED, so hovering does not undo a press.
        if (isEnabled() && state != State.PRESSED) {
            state = State.HOVERED;
            update();
        }
    }

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        super.hoverLeaveEvent(event);
        if (isEnabled()) {
            state = State.NORMAL;
            update();
        }
    }

    @Override
    public QSize sizeHint() {
        // Estimates 8 pixels per character plus 16 padding, with a minimum width of 40. Text OK
        // gives 32, which is raised to 40; Settings gives 80; no text gives 36, which is raised to
        // 40.
        int textW = (text != null ? text.getString().length() * 8 : 20) + 16;
        return new QSize(Math.max(textW, 40), 24);
    }

    @Override
    public QSize minimumSizeHint() {
        return new QSize(24, 16);
    }
}
