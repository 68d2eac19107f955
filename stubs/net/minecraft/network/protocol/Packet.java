// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.network.protocol;

/** A game packet that a server player's connection sends to its client. */
public interface Packet<T> {
}
