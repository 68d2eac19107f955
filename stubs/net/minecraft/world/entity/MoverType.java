// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
