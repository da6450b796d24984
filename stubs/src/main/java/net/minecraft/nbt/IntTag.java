// Stand-in for the game (Minecraft), written for this project: an int NBT value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override public byte getId() { return 3; }

    @Override public IntTag copy() { return this; }
}
