package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Icon button — a transparent background button with only an icon (no text).
 *
 * <p>Ideal for toolbars, title bars, and compact interfaces.
 * Supports item icon or texture icon. The button is transparent by default
 * and shows a subtle overlay on hover/press.
 *
 * <pre>{@code
 * QIconButton btn = new QIconButton(new ItemStack(Items.DIAMOND));
 * btn.setOnClick(this::action);
 * }</pre>
 */
public class QIconButton extends QPushButton {

    private ItemStack itemIcon = ItemStack.EMPTY;
    private String texturePath;
    /**
     * Kept at 8 or more by setIconSize.
     */
    private int iconSize = 16;

    private static final QColor BG_NORMAL = new QColor(0x00, 0x00, 0x00, 0x00);
    private static final QColor BG_HOVER = new QColor(0x33, 0xFF, 0xFF, 0xFF);
    private static final QColor BG_PRESS = new QColor(0x66, 0xFF, 0xFF, 0xFF);

    public QIconButton() {
        super();
        // Fixed at 24×24, which leaves a 4-pixel margin around the default 16-pixel icon.
        setFixedSize(24, 24);
    }

    /** Create icon button with item icon. */
    public QIconButton(ItemStack icon) {
        this();
        setItemIcon(icon);
    }

    /** Set the item icon. */
    public void setItemIcon(ItemStack stack) {
        this.itemIcon = stack != null ? stack : ItemStack.EMPTY;
        update();
    }

    public ItemStack itemIcon() {
        return itemIcon;
    }

    /** Create icon button with texture icon. */
    public QIconButton(ResourceLocation texture) {
        this();
        setTexture(texture);
    }

    public void setTexture(ResourceLocation rl) {
        this.texturePath = rl.toString();
        update();
    }

    public void setTexture(String path) {
        this.texturePath = path;
        update();
    }

    public String texture() {
        return texturePath;
    }

    /** Set icon size (default 16×16). */
    public void setIconSize(int s) {
        // Sizes below 8 become 8; the fixed 24×24 widget size does not change.
        this.iconSize = Math.max(8, s);
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // overlay background
        QColor c = !isEnabled() ? BG_NORMAL
                : state == QPushButton.State.PRESSED ? BG_PRESS
                : isHovered() ? BG_HOVER : BG_NORMAL;
        // Disabled buttons get the same transparent fill as idle ones, so they show no hover or
        // press feedback.
        painter.fillRoundRect(0, 0, width(), height(), 4.0f, c);

        // icon centered
        int ix = (width() - iconSize) / 2;
        // Centering example: (24 - 16) / 2 = 4; icons larger than the widget give a negative
        // offset.
        int iy = (height() - iconSize) / 2;

        // A texture takes precedence over the item icon; with neither, only the background is
        // painted.
        if (texturePath != null) {
            painter.drawTexture(texturePath, ix, iy, iconSize, iconSize);
        } else if (!itemIcon.isEmpty()) {
            // Item icons get only a position, so iconSize sets where they sit but is not passed to
            // the renderer.
            painter.renderItemStack(itemIcon, ix, iy);
        }
    }
}
