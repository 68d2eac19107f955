// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bytes in the game's wire layout: big-endian ints, floats and longs, one byte per boolean,
 * VarInts of 7 bits a byte, UTF-8 strings after their VarInt byte length, a UUID as two longs.
 */
public class FriendlyByteBuf {
    /**
     * A buffer here either writes or reads, never both; the game's buffer reads back the bytes
     * written to it.
     */
    private final ByteArrayOutputStream out;
    private final byte[] in;
    private int readIndex;

    /** An empty buffer to write to. */
    public FriendlyByteBuf() {
        this.out = new ByteArrayOutputStream();
        this.in = null;
    }

    /** A buffer that reads the given bytes. */
    public FriendlyByteBuf(byte[] bytes) {
        this.out = null;
        this.in = bytes;
    }

    public byte[] toByteArray() {
        return out != null ? out.toByteArray() : Arrays.copyOf(in, in.length);
    }

    public int readableBytes() {
        return in.length - readIndex;
    }

    public FriendlyByteBuf writeByte(int b) {
        out.write(b);
        return this;
    }

    public byte readByte() {
        if (readIndex >= in.length) {
            throw new IndexOutOfBoundsException("read past the end of the packet");
        }
        return in[readIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        return writeByte(b ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(v >>> shift);
        }
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = v << 8 | (readByte() & 0xFF);
        }
        return v;
    }

    public FriendlyByteBuf writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    public long readLong() {
        return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
            if (shift >= 28) {
                throw new IllegalStateException("VarInt too big");
            }
        }
    }

    /**
     * This stub sets no length limit, unlike the game, whose writeUtf refuses strings longer than
     * 32767 characters and whose readUtf refuses them too.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("string longer than the packet");
        }
        String s = new String(in, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return s;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}
