// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
