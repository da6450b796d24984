/*
 * Paints a Component in one of three ways: as one line, as greedily word-wrapped plain lines, or
 * as parsed rich text. The result is clipped to the widget and centered vertically. Text changes
 * reparse rich text only while that mode is on, so parsedRichText matches text only when
 * richTextEnabled is true. The text is persisted as Component JSON through saveState/loadState,
 * and bindText keeps it in step with a string property.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.painting.QRichText;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Text display that can show formatted text via Minecraft's Component system.
 * Supports horizontal alignment, color, and word wrapping.
 *
 * <pre>{@code
 * QLabel label = new QLabel(QS.of("HP: 100").color(0xFFFF5555));
 * QLabel multi = new QLabel(QS.of("Long text here"));
 * multi.setWordWrap(true);
 * group.addWidget(label, 0, 0);
 * }</pre>
 */
public class QLabel extends QWidget {

    /**
     * May be null; paintEvent then draws nothing and textString returns an empty string.
     */
    private Component text;
    public enum Alignment { Left, Center, Right }

    private Alignment alignment = Alignment.Left;
    private QColor textColor;
    private boolean wordWrap;
    private boolean richTextEnabled;
    /**
     * Cached parse of the text for rich-text mode. It is left unchanged when the mode is turned
     * off or the text becomes null.
     */
    private QRichText parsedRichText;

    public QLabel() {}

    public QLabel(Component text) { this.text = text; }

    public Component text() { return text; }
    public String textString() { return text != null ? text.getString() : ""; }

    public void setText(Component text) {
        // Compares references, so an equal but distinct Component still triggers a reparse and
        // repaint.
        if (this.text != text) {
            this.text = text;
            if (richTextEnabled && text != null) {
                parsedRichText = new QRichText(text.getString());
            }
            markStateDirty();
            update();
        }
    }

    public boolean isRichTextEnabled() { return richTextEnabled; }

    public void setRichTextEnabled(boolean enabled) {
        if (this.richTextEnabled != enabled) {
            this.richTextEnabled = enabled;
            // Parsing on enable picks up text that was set while the mode was off.
            if (enabled && text != null) {
                parsedRichText = new QRichText(text.getString());
            }
            update();
        }
    }

    public Alignment alignment() { return alignment; }

    public void setAlignment(Alignment alignment) {
        if (this.alignment != alignment) { this.alignment = alignment; update(); }
    }

    public QColor textColor() { return textColor; }

    public void setTextColor(QColor color) { this.textColor = color; update(); }

    public boolean wordWrap() { return wordWrap; }

    public void setWordWrap(boolean wrap) { this.wordWrap = wrap; update(); }

    /**
     * 绑定到 QProperty，属性变更时自动更新文本。
     */
    public QLabel bindText(QProperty<String> prop) {
        // Copies the current value right away, then follows later changes. Each change is wrapped
        // in a literal Component and goes through setText.
        setText(Component.literal(prop.get()));
        prop.onChange(v -> setText(Component.literal(v)));
        return this;
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null || text == null) return;

        // Color precedence is the stylesheet foreground first, then the explicit textColor, then
        // the theme's primary text color.
        painter.setColor(qssForegroundColor() != null ? qssForegroundColor()
                : (textColor != null ? textColor : QTheme.TEXT.primary));
        painter.enableClip(0, 0, width(), height());

        int textH = painter.textHeight();
        // This is the vertical center for a single line; the wrap path recomputes it for the whole
        // block.
        int drawY = (height() - textH) / 2;

        if (richTextEnabled && parsedRichText != null) {
            int textW = painter.richTextWidth(parsedRichText);
            int drawX = switch (alignment) {
                case Center -> (width() - textW) / 2;
                case Right -> width() - textW - 4;
                default -> 4;
            };
            painter.drawRichText(parsedRichText, drawX, drawY);
        } else {
            // Leaves 4 pixels of padding on each side, matching the x offset of 4 used for Left
            // alignment.
            int availW = width() - 8;
            String raw = text.getString();

            if (wordWrap && availW > 0) {
                List<String> lines = new ArrayList<>();
                // Splits on single spaces, so runs of spaces produce empty words that keep their
                // spacing when the words are joined back.
                String[] words = raw.split(" ");
                StringBuilder line = new StringBuilder();
                for (String word : words) {
                    String test = line.isEmpty() ? word : line + " " + word;
                    // A word moves to a new line only if the current line already holds something,
                    // so a word wider than availW sits alone and is cut off by the clip. Example:
                    // with availW 50, words 20 wide and a space 4 wide, "w1 w2" measures 44 and
                    // fits, but adding w3 makes 68, so w3 starts line two.
                    if (painter.textWidth(test) > availW && !line.isEmpty()) {
                        lines.add(line.toString());
                        line = new StringBuilder(word);
                    } else {
                        line = new StringBuilder(test);
                    }
                }
                if (!line.isEmpty()) lines.add(line.toString());

                int totalH = lines.size() * textH;
                // Centers the whole block: three lines of height 9 in a 40-pixel widget start at
                // (40 - 27)/2 = 6.
                drawY = (height() - totalH) / 2;
                for (String ln : lines) {
                    int lnW = painter.textWidth(ln);
                    int drawX = switch (alignment) {
                        case Center -> (width() - lnW) / 2;
                        case Right -> width() - lnW - 4;
                        default -> 4;
                    };
                    painter.drawText(ln, drawX, drawY);
                    drawY += textH;
                }
            } else {
                // Without wrapping, the Component itself is measured and drawn, whereas the wrap
                // path draws plain strings taken from getString().
                int textW = painter.textWidth(text);
                int drawX = switch (alignment) {
                    case Left -> 4;
                    case Center -> (width() - textW) / 2;
                    case Right -> width() - textW - 4;
                };
                painter.drawText(text, drawX, drawY);
            }
        }

        painter.disableClip();
    }

    @Override
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the text is persisted; color, alignment and modes are not.
        if (text != null) tag.putString("text", Component.Serializer.toJson(text, registries));
    }

    @Override
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("text")) {
            // Assigns the field directly instead of calling setText, so loading issues no
            // markStateDirty.
            text = Component.Serializer.fromJson(tag.getString("text"), registries);
            if (richTextEnabled && text != null) {
                parsedRichText = new QRichText(text.getString());
            }
            update();
        }
    }

    @Override
    public QSize sizeHint() {
        // Rough estimate of 8 pixels per character at a fixed height of 20, or 10 wide when there
        // is no text.
        int len = text != null ? text.getString().length() * 8 : 10;
        return new QSize(len, 20);
    }

    @Override
    public QSize minimumSizeHint() { return new QSize(4, 4); }
}
