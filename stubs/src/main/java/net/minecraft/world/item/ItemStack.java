// Stand-in for the game (Minecraft), written for this project: a count of one item, with a damage value.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }

    /** The item, or null for an empty stack. */
    public Item getItem() { return isEmpty() ? null : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(); }

    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }

    public int getDamageValue() { return damage; }

    public boolean isDamaged() { return getMaxDamage() > 0 && damage > 0; }

    /** No enchantments exist here, so nothing glints. */
    public boolean hasFoil() { return false; }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.damage = damage;
        return s;
    }

    /** Takes up to n items off this stack into a new stack. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack s = copyWithCount(k);
        shrink(k);
        return s;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    /** Same item and same damage (the only component here); two empty stacks match. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() || a.damage == b.damage);
    }

    /** Writes "id", "count" and, when set, "damage" into the given compound. */
    public Tag save(HolderLookup.Provider registries, Tag into) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) into;
        tag.putString("id", item.getId().toString());
        tag.putInt("count", count);
        if (damage != 0) tag.putInt("damage", damage);
        return tag;
    }

    /** The stack saved in the tag, or empty when the tag names no registered item. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id")) return Optional.empty();
        Item item = Item.byId(ResourceLocation.parse(c.getString("id")));
        if (item == null) return Optional.empty();
        ItemStack s = new ItemStack(item, c.contains("count") ? c.getInt("count") : 1);
        s.damage = c.getInt("damage");
        return Optional.of(s);
    }

    @Override public String toString() { return getCount() + " " + item; }
}
