// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.gizmos;

import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;

/** Debug shapes drawn in the world; the boxes of the last finished frame are kept. */
public final class Gizmos {
    public record Cuboid(AABB box, GizmoStyle style) {
    }

    private static List<Cuboid> frame = new ArrayList<>();
    private static List<Cuboid> lastFrame = List.of();

    private Gizmos() {
    }

    public static void cuboid(AABB box, GizmoStyle style, boolean coloredCornerStroke) {
        frame.add(new Cuboid(box, style));
    }

    public static void endFrame() {
        lastFrame = List.copyOf(frame);
        frame = new ArrayList<>();
    }

    public static List<Cuboid> lastFrame() {
        return lastFrame;
    }
}
