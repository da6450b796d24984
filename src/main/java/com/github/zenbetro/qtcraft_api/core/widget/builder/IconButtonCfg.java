/*
 * Builder step for icon buttons. It sets the click action, the icon (from an item stack or a
 * texture path) and the icon size, forwarding each straight to the button.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.button.QIconButton;

import net.minecraft.world.item.ItemStack;

/**
 * Builder config for {@link QIconButton}.
 */
public class IconButtonCfg extends WidgetCfg<QIconButton, IconButtonCfg> {
    public IconButtonCfg(QIconButton w) {
        super(w);
    }

    public IconButtonCfg onClick(Runnable action) {
        w.setOnClick(action);
        return this;
    }

    public IconButtonCfg item(ItemStack icon) {
        w.setItemIcon(icon);
        return this;
    }

    public IconButtonCfg texture(String path) {
        w.setTexture(path);
        return this;
    }

    /**
     * The size is passed through unchecked; any limits are up to the button.
     */
    public IconButtonCfg iconSize(int s) {
        w.setIconSize(s);
        return this;
    }
}
