// Stand-in for the game (Minecraft), written for this project: an NBT value.
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte, 3 int, 8 string, 9 list, 10 compound. */
    byte getId();

    Tag copy();
}
