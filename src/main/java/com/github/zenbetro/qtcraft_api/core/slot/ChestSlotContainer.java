/*
 * A plain group of inputCount slots over one Container, added to a menu on attach. Before attach,
 * input accessors read and write the Container directly; after attach, they go through the menu
 * slots starting at inputStartIndex. Each input slot is placed at -1000,-1000. It defers mayPlace
 * to mayPlaceInput and calls onContainerChanged whenever it is marked changed, and subclasses
 * override both hooks.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import com.github.zenbetro.qtcraft_api.menu.QBaseMenu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ChestSlotContainer implements SlotContainer {

    protected final Container container;
    protected final int inputCount;
    protected QBaseMenu menu;
    /**
     * Stays -1 until attach runs.
     */
    protected int inputStartIndex = -1;

    public ChestSlotContainer(Container container, int count) {
        this.container = container;
        this.inputCount = count;
    }

    @Override
    public QBaseMenu menu() {
        return this.menu;
    }

    @Override
    public void attach(QBaseMenu menu) {
        // Set first, because appendSlot reaches the menu through menu().
        this.menu = menu;
        // Recorded before the slots are appended, so input i sits at menu index inputStartIndex +
        // i.
        this.inputStartIndex = menu.currentIndex();

        for (int i = 0; i < this.inputCount; i++) {
            this.appendSlot(this.createInputSlot(i));
        }
    }

    @Override
    public int inputStartIndex() {
        return this.inputStartIndex;
    }

    @Override
    public Container getInputContainer() {
        return this.container;
    }

    @Override
    public SlotAccessor input(int index) {
        if (this.menu != null) {
            return new MenuSlotAccessor(this.menu, this.inputStartIndex + index);
        }
        return new DirectAccessor(this.container, index);
    }

    @Override
    public void onContainerChanged() {

    }

    protected Slot createInputSlot(int index) {
        return new Slot(this.container, index, -1000, -1000) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Passes the container index, not the menu index.
                return ChestSlotContainer.this.mayPlaceInput(this.getContainerSlot(), stack);
            }

            @Override
            public void setChanged() {
                super.setChanged();
                ChestSlotContainer.this.onContainerChanged();
            }
        };
    }

    /**
     * Hook for subclasses; the default accepts any stack in any input.
     */
    protected boolean mayPlaceInput(int index, ItemStack stack) {
        return true;
    }

    public int inputCount() {
        return this.inputCount;
    }
}
