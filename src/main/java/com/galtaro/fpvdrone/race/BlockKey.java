/*
 * Identifies a block by its dimension name plus position, so equal pairs work as one key in hash
 * maps and sets.
 */
package com.galtaro.fpvdrone.race;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public final class BlockKey {

    public final String dimension;
    public final BlockPos pos;

    public BlockKey(String dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping equal keys in the same bucket.
        return Objects.hash(dimension, pos);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof BlockKey k) {
            // Both parts must match; the same position in another dimension is a different key.
            return dimension.equals(k.dimension) && pos.equals(k.pos);
        }
        return false;
    }

    @Override
    public String toString() {
        return dimension + ", " + pos;
    }
}
