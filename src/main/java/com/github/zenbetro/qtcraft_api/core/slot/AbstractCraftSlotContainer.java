/*
 * Base for crafting containers whose backing Container holds inputCount input slots followed by a
 * single result at container index inputCount. attach adds the input slots through the chest base,
 * then records the player's level and appends a QResultSlot. Subclasses implement
 * onContainerChanged to compute the result and write it with setResult. Taking the result through
 * the menu slot, the output accessor or quick craft shrinks each non-empty input by one and then
 * runs onContainerChanged again. Before attach, accessors go straight to the container; after
 * attach, they go through menu slots.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import com.github.zenbetro.qtcraft_api.menu.QBaseMenu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCraftSlotContainer extends ChestSlotContainer implements CraftableSlotContainer {

    /**
     * Stays -1 until attach runs.
     */
    protected int resultStartIndex = -1;
    protected Level level;

    public AbstractCraftSlotContainer(Container container, int count) {
        super(container, count);
    }

    @Override
    public void attach(QBaseMenu menu) {
        super.attach(menu);
        this.level = menu.getPlayer().level();
        // Read before the result slot is appended, so it equals the slot list size just after the
        // inputs were added.
        this.resultStartIndex = menu.slots.size();
        menu.appendSlot(createResultSlot());
    }

    @Override
    public SlotAccessor input(int index) {
        if (this.menu != null) {
            return new MenuSlotAccessor(this.menu, this.inputStartIndex + index);
        }
        return new CraftAccessor(this, this.container, index, false);
    }

    @Override
    public SlotAccessor output(int index) {
        if (this.menu != null) {
            return new MenuSlotAccessor(this.menu, this.resultStartIndex, true);
        }
        return new CraftAccessor(this, this.container, this.inputCount, true);
    }

    @Override
    public int resultStartIndex() {
        return this.resultStartIndex;
    }

    @Override
    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public abstract void onContainerChanged();

    protected Slot createResultSlot() {
        return new QResultSlot(this, this.container, this.inputCount);
    }

    protected void setItem(int index, ItemStack stack) {
        this.container.setItem(index, stack);
    }

    /**
     * Writes container index inputCount, then calls broadcastChanges on the menu, but only when
     * one is attached.
     */
    protected void setResult(ItemStack stack) {
        this.setItem(this.inputCount, stack);
        if (this.menu != null) {
            this.menu.broadcastChanges();
        }
    }

    /**
     * Consumes one item from each non-empty input; the result slot itself is left to the next
     * onContainerChanged.
     */
    protected void onResultTaken() {
        for (int i = 0; i < this.inputCount; i++) {
            ItemStack s = this.container.getItem(i);
            if (!s.isEmpty())
                s.shrink(1);
            // Writes the shrunken stack back so the container receives a set call and not only an
            // in-place change.
            this.setItem(i, s);
        }
    }

    /**
     * Needs an attached menu. Crafts repeatedly while the slot at index still holds the same item
     * and components as the first result, summing the counts, then gives the total to the player's
     * inventory. Example: a result of 4 with inputs for three crafts adds up to 12 over three
     * rounds; if the recomputed result then no longer matches, the loop stops and 12 items are
     * placed.
     */
    public void onQuickCraft(int index) {
        var stack = this.menu.slots.get(index).getItem().copy();
        // Caps the loop at 64 rounds in case the result keeps matching.
        int maxCraft = 64;
        int res = 0;

        while (ItemStack.isSameItemSameComponents(stack, this.menu.slots.get(index).getItem())) {
            res += stack.getCount();
            this.onResultTaken();
            this.onContainerChanged();
            --maxCraft;

            if (maxCraft <= 0)
                break;
        }

        if (res > 0) {
            stack.setCount(res);
            this.menu.getPlayer().getInventory().placeItemBackInInventory(stack);
        }
    }

    /**
     * Container accessor used before attach. Every write runs onContainerChanged, and onTake on
     * the output consumes the inputs and recomputes the result.
     */
    public static class CraftAccessor extends DirectAccessor {
        boolean isOutput;
        AbstractCraftSlotContainer holder;

        public CraftAccessor(AbstractCraftSlotContainer holder, Container container, int index, boolean isOutput) {
            super(container, index);
            this.holder = holder;
            this.isOutput = isOutput;
        }

        @Override
        public void setItem(ItemStack stack) {
            super.setItem(stack);
            this.holder.onContainerChanged();
        }

        @Override
        public boolean isResultSlot() {
            return this.isOutput;
        }

        @Override
        public void onTake() {
            if (this.isOutput) {
                this.holder.onResultTaken();
                this.holder.onContainerChanged();
            }
        }
    }

}
