// Stand-in for Minecraft's rendering, written from the mod's calls; not the real game.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import org.joml.Matrix4f;

/** The model transform of what is being drawn. */
public class PoseStack {
    private final Matrix4f pose = new Matrix4f();

    public void translate(float x, float y, float z) {
        pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        pose.scale(x, y, z);
    }

    public void rotate(Axis axis, float radians) {
        pose.rotate(axis.rotation(radians));
    }

    public Matrix4f pose() {
        return pose;
    }
}
