// Stand-in for Minecraft's frame graph, written from the mod's calls; not the real game.
package com.mojang.blaze3d.framegraph;

import java.util.ArrayList;
import java.util.List;

/** One pass of a frame; it declares the targets it reads and writes. */
public class FramePass {
    private final String name;
    private final List<Object> targets = new ArrayList<>();

    public FramePass(String name) {
        this.name = name;
    }

    public <T> T readsAndWrites(T target) {
        targets.add(target);
        return target;
    }

    public String name() {
        return name;
    }
}
