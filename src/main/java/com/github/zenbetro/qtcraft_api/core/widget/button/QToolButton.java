/*
 * A compact 28x28 button that shows one centred icon (a texture path, an item stack or a short
 * text) instead of the themed push-button face. Clicking, hover and press state come from the
 * push-button base. paintEvent here replaces the base painting completely, filling a grey
 * background only while the button is enabled and pressed or hovered.
 */
package com.github.zenbetro.qtcraft_api.core.widget.button;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class QToolButton extends QPushButton {

    private ItemStack itemIcon = ItemStack.EMPTY;
    private String texturePath;

    private static final QColor BG_HOVER = new QColor(0xFF444444);
    private static final QColor BG_PRESS = new QColor(0xFF555555);

    public QToolButton() {
        super();
        setFixedSize(28, 28);
    }

    public QToolButton(String text) {
        super(Component.literal(text));
        setFixedSize(28, 28);
    }

    public QToolButton(ItemStack icon) {
        // Icon constructors go through the no-text constructor, so they have no label and set no
        // click focus.
        this();
        setItemIcon(icon);
    }

    public QToolButton(ResourceLocation texture) {
        this();
        setTexture(texture);
    }

    public void setItemIcon(ItemStack stack) {
        // Null is stored as ItemStack.EMPTY so paintEvent can call isEmpty without a null check.
        this.itemIcon = stack != null ? stack : ItemStack.EMPTY;
        update();
    }

    public void setTexture(ResourceLocation location) {
        this.texturePath = location.toString();
        update();
    }

    public void setTexture(String path) {
        this.texturePath = path;
        update();
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        if (isEnabled()) {
            if (state == State.PRESSED) {
                painter.fillRect(0, 0, width(), height(), BG_PRESS);
            } else if (isHovered()) {
                painter.fillRect(0, 0, width(), height(), BG_HOVER);
            }
        }

        // A 16-pixel icon in the 28x28 box sits at 6,6. A texture path wins over an item icon,
        // which wins over text.
        int iconS = 16;
        int ix = (width() - iconS) / 2;
        int iy = (height() - iconS) / 2;

        if (texturePath != null) {
            painter.drawTexture(texturePath, ix, iy, iconS, iconS);
        } else if (!itemIcon.isEmpty()) {
            painter.renderItemStack(itemIcon, ix, iy);
        } else if (text() != null && !text().getString().isEmpty()) {
            painter.setColor(QColor.WHITE);
            painter.drawCenteredText(text(), width() / 2, (height() - painter.textHeight()) / 2);
        }
    }

    @Override
    public QSize sizeHint() {
        return new QSize(28, 28);
    }
}
