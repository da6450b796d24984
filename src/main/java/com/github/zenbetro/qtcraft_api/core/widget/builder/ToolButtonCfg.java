/*
 * Fluent setup for a tool button: a click action, an item-stack icon, or a texture given as a path
 * string or resource location, each forwarded to the wrapped widget.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.button.QToolButton;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ToolButtonCfg extends WidgetCfg<QToolButton, ToolButtonCfg> {
    public ToolButtonCfg(QToolButton w) { super(w); }

    public ToolButtonCfg onClick(Runnable action) {
        w.setOnClick(action);
        return this;
    }

    public ToolButtonCfg item(ItemStack icon) {
        w.setItemIcon(icon);
        return this;
    }

    public ToolButtonCfg texture(String path) {
        w.setTexture(path);
        return this;
    }

    /**
     * Overload for a resource location that is already built, instead of a path string.
     */
    public ToolButtonCfg texture(ResourceLocation rl) {
        w.setTexture(rl);
        return this;
    }
}
