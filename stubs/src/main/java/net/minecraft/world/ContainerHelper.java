// Stand-in for the game (Minecraft), written for this project: saving and loading item lists as an "Items" list by slot.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    /** Splits count items off the slot; EMPTY for a bad index or empty slot. */
    public static ItemStack removeItem(List<ItemStack> items, int index, int count) {
        return index >= 0 && index < items.size() && count > 0 && !items.get(index).isEmpty()
                ? items.get(index).split(count) : ItemStack.EMPTY;
    }

    /** Writes the non-empty stacks, each with its "Slot" byte, into tag["Items"]. */
    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag slot = new CompoundTag();
            slot.putByte("Slot", (byte) i);
            list.add(items.get(i).save(registries, slot));
        }
        tag.put("Items", list);
        return tag;
    }

    /** Puts each stack of tag["Items"] into its slot; unknown items and slots out of range are skipped. */
    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.getCompound(i);
            int index = slot.getByte("Slot") & 255;
            if (index < items.size()) ItemStack.parse(registries, slot).ifPresent(s -> items.set(index, s));
        }
    }
}
