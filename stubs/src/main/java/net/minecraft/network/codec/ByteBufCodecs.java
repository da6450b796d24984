// Stand-in for the game (Minecraft), written for this project: codecs of plain values on a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);

    /** 7 bits a byte, low bits first; the high bit says more follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> {
        int i = v;
        while ((i & ~0x7F) != 0) {
            b.writeByte((i & 0x7F) | 0x80);
            i >>>= 7;
        }
        b.writeByte(i);
    }, b -> {
        // Reads on with no five-byte limit, unlike the game, which throws on a longer var int.
        int v = 0, shift = 0, k;
        do {
            k = b.readByte();
            v |= (k & 0x7F) << shift;
            shift += 7;
        } while ((k & 0x80) != 0);
        return v;
    });

    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(ByteBufCodecs::writeTag, b -> (CompoundTag) readTag(b, b.readByte()));

    /** Type id, then the value; a compound holds (id, name, value) entries and ends with id 0. */
    private static void writeTag(ByteBuf b, Tag t) {
        b.writeByte(t.getId());
        writeValue(b, t);
    }

    /**
     * Strings get an int length and plain UTF-8, and every list element its own id; the game's NBT
     * uses a two-byte modified UTF-8 length and one element id per list.
     */
    private static void writeValue(ByteBuf b, Tag t) {
        if (t instanceof ByteTag v) b.writeByte(v.value());
        else if (t instanceof IntTag v) b.writeInt(v.value());
        else if (t instanceof StringTag v) writeString(b, v.value());
        else if (t instanceof ListTag l) {
            b.writeInt(l.size());
            for (Tag e : l) writeTag(b, e);
        } else if (t instanceof CompoundTag c) {
            for (String k : c.getAllKeys()) {
                b.writeByte(c.get(k).getId());
                writeString(b, k);
                writeValue(b, c.get(k));
            }
            b.writeByte(0);
        }
    }

    private static void writeString(ByteBuf b, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.writeInt(bytes.length).writeBytes(bytes);
    }

    private static String readString(ByteBuf b) {
        return b.readCharSequence(b.readInt(), StandardCharsets.UTF_8).toString();
    }

    private static Tag readTag(ByteBuf b, byte id) {
        switch (id) {
            case 1: return new ByteTag(b.readByte());
            case 3: return new IntTag(b.readInt());
            case 8: return new StringTag(readString(b));
            case 9: {
                ListTag l = new ListTag();
                for (int n = b.readInt(); n > 0; n--) l.add(readTag(b, b.readByte()));
                return l;
            }
            default: {
                CompoundTag c = new CompoundTag();
                for (byte k = b.readByte(); k != 0; k = b.readByte()) c.put(readString(b), readTag(b, k));
                return c;
            }
        }
    }
}
