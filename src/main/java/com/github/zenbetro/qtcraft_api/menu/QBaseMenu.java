package com.github.zenbetro.qtcraft_api.menu;

import com.github.zenbetro.qtcraft_api.core.slot.IContainer;
import com.github.zenbetro.qtcraft_api.core.slot.IResultSlot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A menu whose slots are added by slot containers and whose quick move follows the transfer
 * targets of the registered containers. Both sides must add the same slots in the same order and
 * register the same containers, since slots are synced by index.
 */
public abstract class QBaseMenu extends AbstractContainerMenu {
    private final Player player;
    private final List<IContainer> containers = new ArrayList<>();

    protected QBaseMenu(@Nullable MenuType<?> menuType, int containerId, Inventory playerInventory) {
        super(menuType, containerId);
        this.player = playerInventory.player;
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * The index the next appended slot will get.
     */
    public int currentIndex() {
        return this.slots.size();
    }

    /**
     * Returns the menu index of the added slot.
     */
    public int appendSlot(Slot slot) {
        return this.addSlot(slot).index;
    }

    public void registerContainer(IContainer container) {
        this.containers.add(container);
    }

    /**
     * An empty slot moves nothing. A result slot crafts as many as it can and returns EMPTY, which
     * ends the quick move. Any other slot moves its stack into the transfer targets of the
     * container holding it, in order. The unchanged stack is returned while something moved, so
     * the quick move is repeated until nothing more fits.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (slot instanceof IResultSlot resultSlot) {
            resultSlot.onQuickCraft(index);
            return ItemStack.EMPTY;
        }
        ItemStack original = stack.copy();

        for (IContainer container : this.containers) {
            if (!container.containsSlot(index)) continue;
            for (IContainer target : container.transferTargets()) {
                if (stack.isEmpty()) break;
                this.moveItemStackTo(stack, target.startIndex(), target.endSlotIndex() + 1, false);
            }
            break;
        }

        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
