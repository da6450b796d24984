// Stand-in for the game (Minecraft), written for this project: an item kind, registered by id when made.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private static final Map<ResourceLocation, Item> REGISTRY = new HashMap<>();
    private final ResourceLocation id;
    private final int maxStackSize;
    private final int maxDamage;

    public Item(ResourceLocation id) {
        this(id, 64, 0);
    }

    /** A maxDamage above 0 makes the item damageable. Registering an id again replaces the earlier item. */
    public Item(ResourceLocation id, int maxStackSize, int maxDamage) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
        REGISTRY.put(id, this);
    }

    public static Item byId(ResourceLocation id) { return REGISTRY.get(id); }

    public ResourceLocation getId() { return id; }

    public int getMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    @Override public String toString() { return id.toString(); }
}
