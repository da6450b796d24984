// Stand-in for the game (Minecraft), written for this project: a Container backed by a list.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : ItemStack.EMPTY;
    }

    public NonNullList<ItemStack> getItems() { return items; }

    @Override public void setItem(int index, ItemStack stack) {
        // This stub stores the stack as given, while the game cuts its count down to the
        // container's maximum stack size.
        items.set(index, stack);
        setChanged();
    }

    @Override public ItemStack removeItem(int index, int count) {
        ItemStack taken = ContainerHelper.removeItem(items, index, count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override public void clearContent() {
        items.clear();
        setChanged();
    }

    /** Hook for subclasses; nothing listens here. */
    @Override public void setChanged() {
    }
}
