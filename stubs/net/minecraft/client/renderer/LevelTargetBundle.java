// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.renderer;

/** The render targets of a frame; only the main colour target here. */
public class LevelTargetBundle {
    public Object main = "main";
}
