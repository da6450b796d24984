/*
 * A group of input slots backed by one Container that attaches to a QBaseMenu and reacts to its
 * own changes.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import com.github.zenbetro.qtcraft_api.menu.QBaseMenu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public interface SlotContainer {

    public QBaseMenu menu();

    public int inputStartIndex();

    public Container getInputContainer();

    public SlotAccessor input(int index);

    public void attach(QBaseMenu menu);

    public void onContainerChanged();

    /**
     * Works only after attach has set the menu, because menu() is dereferenced.
     */
    default public int appendSlot(Slot slot) {
        return menu().appendSlot(slot);
    }

}
