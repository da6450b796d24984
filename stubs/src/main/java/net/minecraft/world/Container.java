// Stand-in for the game (Minecraft), written for this project: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int index);

    /** Takes up to count items out of the slot. */
    ItemStack removeItem(int index, int count);

    void setItem(int index, ItemStack stack);

    void setChanged();

    void clearContent();

    default int getMaxStackSize() { return 64; }
}
