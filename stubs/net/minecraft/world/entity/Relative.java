// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.entity;

/** Teleport coordinates given relative to the current ones. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
