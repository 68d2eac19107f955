// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.renderer.state.level;

/** What a frame draws of the level (nothing the stand-in needs beyond the frame itself). */
public class LevelRenderState {
}
