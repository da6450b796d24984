/*
 * A radio button widget whose checked flag is kept exclusive within a group name through a static
 * registry of live buttons. setChecked is the single path for changing the flag: mouse presses and
 * loadState both go through it, so group peers are unchecked and TOGGLED is emitted in each case.
 * paintEvent draws a round indicator and the label, and saveState persists only the checked flag.
 */
package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Exclusivity is by group name across every QRadioButton not yet destroyed, not by parent widget.
 */
public class QRadioButton extends QWidget {

    public static final SignalKeyConsumer<Boolean> TOGGLED = SignalSlotUtil.createSignalConsumer("radioToggled");

    /**
     * Every constructor adds to this list, and destroy removes the button from it.
     */
    private static final List<QRadioButton> allButtons = new ArrayList<>();

    private boolean checked;
    private Component text;
    /**
     * Buttons whose group names compare equal with String.equals exclude each other.
     */
    private String group = "default";

    private static final int DOT_SIZE = 14;
    private static final QColor DOT_COLOR = QColor.WHITE;
    private static final QColor TEXT_COLOR = QColor.WHITE;

    public QRadioButton() {
        this(Component.literal(""), "default");
    }

    public QRadioButton(Component text) {
        this(text, "default");
    }

    public QRadioButton(Component text, String group) {
        this.text = text;
        this.group = group;
        setFocusPolicy(FocusPolicy.ClickFocus);
        allButtons.add(this);
    }

    @Override
    public void destroy() {
        allButtons.remove(this);
        super.destroy();
    }

    public boolean isChecked() { return checked; }
    public String group() { return group; }

    public void setChecked(boolean checkedValue) {
        // Setting the current value again emits nothing.
        if (checkedValue == this.checked) return;
        if (checkedValue) {
            // When checking, each checked peer in the same group is cleared and emits TOGGLED
            // false before this button emits true. Unchecking touches no peer, so a group can end
            // with none checked.
            for (QRadioButton btn : allButtons) {
                if (btn != this && btn.group.equals(this.group) && btn.checked) {
                    btn.checked = false;
                    btn.update();
                    btn.emit(TOGGLED, false);
                }
            }
        }
        this.checked = checkedValue;
        markStateDirty();
        emit(TOGGLED, checkedValue);
        update();
    }

    public Component text() { return text; }
    public void setText(Component text) { this.text = text; update(); }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        // Presses only ever check, never uncheck, whatever mouse button is used, and the event is
        // accepted either way.
        if (!checked) {
            setChecked(true);
        }
        event.accept();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // With height 22 the 14-pixel indicator sits at y 4. Radius 7 makes it a circle, and the
        // checked mark is an 8x8 square inset by 3 with corners rounded by 3.
        int yOff = (height() - DOT_SIZE) / 2;
        QColor bg = checked ? QTheme.BG.selected : QTheme.BG.hover;
        QColor border = isHovered() ? QTheme.BORDER.hover : QTheme.BORDER.normal;

        int radius = DOT_SIZE / 2;
        painter.fillRoundRect(0, yOff, DOT_SIZE, DOT_SIZE, radius, bg);
        painter.setColor(border);
        painter.drawRoundRect(0, yOff, DOT_SIZE, DOT_SIZE, radius, 1.0F);

        if (checked) {
            painter.setColor(DOT_COLOR);
            painter.fillRoundRect(3, yOff + 3, DOT_SIZE - 6, DOT_SIZE - 6, 3.0F, DOT_COLOR);
        }

        if (text != null) {
            painter.setColor(TEXT_COLOR);
            // The label starts 6 pixels right of the indicator, at x 20.
            painter.drawText(text, DOT_SIZE + 6, (height() - painter.textHeight()) / 2);
        }
    }

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("checked", checked);
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        // A tag without the key keeps the current state; restoring true unchecks group peers just
        // as a click would.
        if (tag.contains("checked")) {
            setChecked(tag.getBoolean("checked"));
        }
    }

    @Override
    public QSize sizeHint() {
        // Three-character text gives 24 + 14 + 10 = 48 wide, and the height is 22 whatever the
        // text.
        int tw = (text != null ? text.getString().length() * 8 : 0) + DOT_SIZE + 10;
        return new QSize(tw, DOT_SIZE + 8);
    }
}
