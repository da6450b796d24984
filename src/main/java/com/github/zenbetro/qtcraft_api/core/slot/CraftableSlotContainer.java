/*
 * Extra view exposed by a crafting container: the result slot's menu index, an output accessor and
 * a level setter.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import net.minecraft.world.level.Level;

public interface CraftableSlotContainer {
    public int resultStartIndex();

    public SlotAccessor output(int index);

    public void setLevel(Level level);
}
