// Stand-in for the game (Minecraft), written for this project: a byte NBT value (booleans are bytes).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override public byte getId() { return 1; }

    @Override public ByteTag copy() { return this; }
}
