// Stand-in for the game (Minecraft), written for this project: an NBT map from names to tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Stores the tag itself, not a copy. */
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public void putString(String key, String v) { tags.put(key, new StringTag(v)); }

    public void putInt(String key, int v) { tags.put(key, new IntTag(v)); }

    public void putByte(String key, byte v) { tags.put(key, new ByteTag(v)); }

    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }

    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.value() : ""; }

    public int getInt(String key) {
        Tag t = tags.get(key);
        return t instanceof IntTag i ? i.value() : t instanceof ByteTag b ? b.value() : 0;
    }

    public byte getByte(String key) {
        Tag t = tags.get(key);
        return t instanceof ByteTag b ? b.value() : t instanceof IntTag i ? (byte) i.value() : 0;
    }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    /** The stored compound, or a new empty one when missing. */
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The stored list when its elements have the given type id (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return 10; }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.toString(); }
}
