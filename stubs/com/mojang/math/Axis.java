// Stand-in for Minecraft's math, written from the mod's calls; not the real game.
package com.mojang.math;

import org.joml.Quaternionf;

/** The positive x, y and z axes. */
public enum Axis {
    XP(1, 0, 0), YP(0, 1, 0), ZP(0, 0, 1);

    private final float x;
    private final float y;
    private final float z;

    Axis(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternionf rotation(float radians) {
        return new Quaternionf().rotationAxis(radians, x, y, z);
    }
}
