/*
 * Result slot that can pass the quick-craft action, given a menu slot index, to its owner.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

public interface IResultSlot {
    public void onQuickCraft(int index);
}
