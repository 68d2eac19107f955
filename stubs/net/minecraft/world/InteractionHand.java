// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
