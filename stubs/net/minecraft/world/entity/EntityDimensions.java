// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.entity;

/** An entity's box: width and height in blocks, and its eye height above its feet. */
public record EntityDimensions(float width, float height, float eyeHeight) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight);
    }
}
