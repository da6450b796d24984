package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Floating action button — a circular button with drop shadow.
 *
 * <p>Supports item icon, texture icon, or text content.
 * The button has a fixed square size and is painted as a circle.
 *
 * <pre>{@code
 * QFloatingActionButton fab = new QFloatingActionButton();
 * fab.setItemIcon(new ItemStack(Items.EMERALD));
 * fab.setOnClick(this::addItem);
 * }</pre>
 */
public class QFloatingActionButton extends QPushButton {

    private ItemStack itemIcon = ItemStack.EMPTY;
    private String texturePath;
    /**
     * Side length in pixels; the constructor fixes the widget at 24×24 and sizeHint reports the
     * same.
     */
    private int fabSize = 24;

    private static final QColor BG = new QColor(0xFF3498DB);       // blue
    private static final QColor BG_HOVER = new QColor(0xFF2980B9); // hover
    private static final QColor BG_PRESS = new QColor(0xFF1F6FA5); // pressed
    private static final QColor SHADOW = new QColor(0x44000000);
    private static final QColor SHADOW_HOVER = new QColor(0x66000000);

    public QFloatingActionButton() {
        super();
        setFixedSize(fabSize, fabSize);
    }

    /** Create FAB showing an item icon. */
    public QFloatingActionButton(ItemStack icon) {
        this();
        setItemIcon(icon);
    }

    /** Set the item icon. */
    public void setItemIcon(ItemStack stack) {
        // Null is stored as ItemStack.EMPTY, so paintEvent can call isEmpty() without a null
        // check.
        this.itemIcon = stack != null ? stack : ItemStack.EMPTY;
        update();
    }

    public ItemStack itemIcon() {
        return itemIcon;
    }

    /** Create FAB showing a texture icon. */
    public QFloatingActionButton(ResourceLocation texture) {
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

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // Paints a square of the shorter side, so the shape stays circular even if the widget is
        // not square.
        int s = Math.min(width(), height());
        // A corner radius of half the side turns the rounded rect into a circle; for s=24, r=12.
        int r = s / 2;

        // shadow
        QColor shadow = isHovered() ? SHADOW_HOVER : SHADOW;
        // The shadow is drawn first, offset 2 right and 3 down, so the background drawn next
        // covers all but its lower-right edge.
        painter.fillRoundRect(2, 3, s, s, r, shadow);

        // background
        QColor c = state == QPushButton.State.PRESSED ? BG_PRESS
                : isHovered() ? BG_HOVER : BG;
        // Pressed wins over hover when choosing the fill.
        painter.fillRoundRect(0, 0, s, s, r, c);

        // icon (16×16 centered)
        int iconS = 16;
        // Centers a 16-pixel icon: (24 - 16) / 2 = 4 on each axis.
        int ix = (s - iconS) / 2;
        int iy = (s - iconS) / 2;

        // Content priority: a texture hides the item icon, and either one hides the text.
        if (texturePath != null) {
            painter.drawTexture(texturePath, ix, iy, iconS, iconS);
        } else if (!itemIcon.isEmpty()) {
            painter.renderItemStack(itemIcon, ix, iy);
        } else if (text() != null && !text().getString().isEmpty()) {
            painter.setColor(QColor.WHITE);
            painter.drawCenteredText(text(), s / 2, s / 2 - painter.textHeight() / 2);
        }
    }

    @Override
    public QSize sizeHint() {
        return new QSize(fabSize, fabSize);
    }
}
