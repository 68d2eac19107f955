package com.galtaro.fpvdrone.race.net;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * A gate's inclusive block corners, its origin and farthest blocks, as sent to clients.
 */
public record GateBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    /** write and read must keep one field order: min x, y, z, then max x, y, z. */
    public void write(RegistryFriendlyByteBuf buf) {
        // Fixed-width ints, since coordinates are often negative and a negative VarInt costs five bytes.
        buf.writeInt(minX);
        buf.writeInt(minY);
        buf.writeInt(minZ);
        buf.writeInt(maxX);
        buf.writeInt(maxY);
        buf.writeInt(maxZ);
    }

    public static GateBox read(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the six reads take the ints in the order
        // write put them.
        return new GateBox(buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt());
    }

    // Centre of the covered blocks in world coordinates: the max block is included, hence the + 1;
    // blocks 0 to 4 give 2.5.

    public double centerX() {
        // A single block at 7 (min 7, max 7) gives 7.5, its middle.
        return (minX + maxX + 1) / 2.0;
    }

    public double centerY() {
        return (minY + maxY + 1) / 2.0;
    }

    public double centerZ() {
        return (minZ + maxZ + 1) / 2.0;
    }
}
