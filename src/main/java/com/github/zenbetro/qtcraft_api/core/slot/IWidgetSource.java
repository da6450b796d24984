/*
 * Source of a widget tree: it supplies the slot containers used for crafting and builds its
 * widgets for a level and an optional menu.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.menu.QBaseMenu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public interface IWidgetSource {
    public List<SlotContainer> initCraftingSlotModel();

    public void initWidget(Level level, @Nullable QBaseMenu menu);

    /**
     * Casts this object, so an implementer that is not a QWidget throws ClassCastException here.
     */
    default QWidget getRoot () {
        return (QWidget)this;
    }
}
