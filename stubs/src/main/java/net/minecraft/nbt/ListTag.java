// Stand-in for the game (Minecraft), written for this project: an NBT list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public Tag set(int i, Tag t) { return list.set(i, t); }

    @Override public void add(int i, Tag t) { list.add(i, t); }

    @Override public Tag remove(int i) { return list.remove(i); }

    /** The compound at i, or an empty one when it is missing or of another type. */
    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** Type id of the elements, 0 when empty. */
    public byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override public byte getId() { return 9; }

    @Override public ListTag copy() {
        ListTag t = new ListTag();
        for (Tag e : list) t.add(e.copy());
        return t;
    }
}
