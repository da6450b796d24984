/*
 * Uniform read and write view of one slot, implemented either over a menu slot or directly over a
 * container index.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import net.minecraft.world.item.ItemStack;

public interface SlotAccessor {

    public ItemStack getItem();

    public void setItem(ItemStack stack);

    public boolean mayPlace(ItemStack stack);

    public int getMaxStackSize();

    /** 取走物品时的自定义处理（消耗输入、重新计算配方等）。默认无操作 */
    default void onTake() {
    }

    /** 是否为合成结果槽。默认 false */
    default boolean isResultSlot() {
        return false;
    }

}
