// Stand-in for Minecraft's frame graph, written from the mod's calls; not the real game.
package com.mojang.blaze3d.framegraph;

/** One pass of a frame; it declares the targets it reads and writes. */
public class FramePass {
    public <T> T readsAndWrites(T target) {
        return target;
    }
}
