// Stand-in for the game (Minecraft), written for this project: a menu of slots plus the stack carried on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    /** Appends the slot and gives it its menu index. */
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    /**
     * Moves the stack into the slots [startIndex, endIndex) that accept it: first onto stacks of
     * the same item, then into empty slots, from the end when reverse. The stack shrinks by what
     * was moved; true if anything was.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverse) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < endIndex - startIndex && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? endIndex - 1 - k : startIndex + k);
                ItemStack item = slot.getItem();
                if (!slot.mayPlace(stack)) continue;
                if (pass == 0 && !item.isEmpty() && ItemStack.isSameItemSameComponents(item, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(item) - item.getCount());
                    if (n > 0) {
                        item.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                    }
                } else if (pass == 1 && item.isEmpty()) {
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                }
            }
        }
        return stack.getCount() < before;
    }

    /** Would send changed slots to the client; there is no connection here. */
    public void broadcastChanges() {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** PICKUP: button 0 moves whole stacks, button 1 half a stack or one item. QUICK_MOVE: quickMoveStack while it moves the slot's item. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = getSlot(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            return;
        }
        ItemStack item = slot.getItem();
        boolean right = button == 1;
        if (item.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int n = Math.min(right ? 1 : carried.getCount(), slot.getMaxStackSize(carried));
                slot.set(carried.split(n));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                ItemStack taken = slot.remove(right ? (item.getCount() + 1) / 2 : item.getCount());
                setCarried(taken);
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(item, carried)) {
                    int n = Math.min(right ? 1 : carried.getCount(), slot.getMaxStackSize(carried) - item.getCount());
                    if (n > 0) {
                        item.grow(n);
                        carried.shrink(n);
                        slot.setChanged();
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    setCarried(item);
                }
            } else if (ItemStack.isSameItemSameComponents(item, carried)
                    && carried.getCount() + item.getCount() <= carried.getMaxStackSize()) {
                ItemStack taken = slot.remove(item.getCount());
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }
}
