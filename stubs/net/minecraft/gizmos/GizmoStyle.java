// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.gizmos;

public record GizmoStyle(int strokeColor) {
    public static GizmoStyle stroke(int color) {
        return new GizmoStyle(color);
    }
}
