// Stand-in for the game (Minecraft), written for this project: a player's 36 main slots (0-8 are the hotbar).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    /** The selected hotbar slot, 0 to 8. */
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : ItemStack.EMPTY;
    }

    @Override public void setItem(int index, ItemStack stack) { items.set(index, stack); }

    @Override public ItemStack removeItem(int index, int count) { return ContainerHelper.removeItem(items, index, count); }

    @Override public void setChanged() {
    }

    @Override public void clearContent() { items.clear(); }

    /**
     * Moves the stack in: first onto stacks of the same item (the selected slot first), then into
     * empty slots. The given stack shrinks by what was moved; true if anything was.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        mergeInto(selected, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) mergeInto(i, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getMaxStackSize()));
        }
        return stack.getCount() < before;
    }

    private void mergeInto(int i, ItemStack stack) {
        ItemStack s = getItem(i);
        if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack)) return;
        int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
        if (n > 0) {
            s.grow(n);
            stack.shrink(n);
        }
    }

    /** Adds the stack; what does not fit would be dropped in the world, which does not exist here, so it is lost. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }
}
