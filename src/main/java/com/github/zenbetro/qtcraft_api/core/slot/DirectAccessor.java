/*
 * SlotAccessor that reads and writes one Container index directly, with no menu slot involved.
 * Because no Slot rules apply, it accepts any stack and reports a fixed limit of 64.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

class DirectAccessor implements SlotAccessor {

    protected final Container container;
    protected final int index;

    DirectAccessor(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    @Override
    public ItemStack getItem() {
        return this.container.getItem(this.index);
    }

    @Override
    public void setItem(ItemStack stack) {
        this.container.setItem(this.index, stack);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }
}
