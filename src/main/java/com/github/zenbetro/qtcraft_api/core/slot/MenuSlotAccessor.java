/*
 * SlotAccessor that forwards to the menu slot at a fixed index and looks the slot up on every
 * call, so it follows the menu's current slot list. When the index is out of range, reads return
 * an empty stack, writes do nothing, mayPlace returns false and the limit falls back to 64. The
 * isOutput flag affects only isResultSlot.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MenuSlotAccessor implements SlotAccessor {

    private final AbstractContainerMenu menu;
    private final int slotIndex;
    boolean isOutput;

    public MenuSlotAccessor(AbstractContainerMenu menu, int slotIndex) {
        this(menu, slotIndex, false);
    }

    public MenuSlotAccessor(AbstractContainerMenu menu, int slotIndex, boolean isOutput) {
        this.menu = menu;
        this.slotIndex = slotIndex;
        this.isOutput = isOutput;
    }

    /**
     * Bounds check: for example, index 45 on a menu with 45 slots gives null, since the valid
     * indices are 0 to 44.
     */
    private Slot slot() {
        return (this.slotIndex >= 0 && this.slotIndex < this.menu.slots.size())
                ? this.menu.getSlot(this.slotIndex)
                : null;
    }

    public int getSlotIndex() {
        return this.slotIndex;
    }

    /**
     * Returns the whole menu's slot count, not a count for this accessor.
     */
    public int getSlotCount() {
        return menu.slots.size();
    }

    @Override
    public ItemStack getItem() {
        Slot s = slot();
        return s != null ? s.getItem() : ItemStack.EMPTY;
    }

    @Override
    public void setItem(ItemStack stack) {
        Slot s = slot();
        if (s != null)
            s.set(stack);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        Slot s = slot();
        return s != null && s.mayPlace(stack);
    }

    @Override
    public int getMaxStackSize() {
        Slot s = slot();
        return s != null ? s.getMaxStackSize() : 64;
    }

    @Override
    public boolean isResultSlot() {
        return this.isOutput;
    }
}
