// Stand-in for the game (Minecraft), written for this project: a string NBT value.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public byte getId() { return 8; }

    @Override public StringTag copy() { return this; }
}
