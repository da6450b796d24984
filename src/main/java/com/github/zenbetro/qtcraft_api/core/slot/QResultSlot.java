/*
 * Menu slot for the crafting result at container index inputCount. It refuses placed items. Taking
 * from it consumes one of each input before the base onTake and recomputes the result afterwards,
 * and quick craft is handed to the owning container.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class QResultSlot extends Slot implements IResultSlot {

    AbstractCraftSlotContainer holder;

    public QResultSlot(AbstractCraftSlotContainer holder, Container container, int slot) {
        super(container, slot, -1000, -1000);
        this.holder = holder;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        // The inputs are consumed first, so the onContainerChanged call at the end sees the
        // reduced grid.
        this.holder.onResultTaken();
        super.onTake(player, stack);
        this.holder.onContainerChanged();
    }

    @Override
    public void onQuickCraft(int index) {
        this.holder.onQuickCraft(index);
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

}
