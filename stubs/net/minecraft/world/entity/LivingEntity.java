// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public float getHealth() {
        return health;
    }

    /**
     * Unclamped; the game clamps between zero and max health.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    @Override
    public boolean isAlive() {
        return health > 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    /** The box for a pose; declared here, where the mod's mixin changes it. */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return EntityDimensions.scalable(0.6F, 1.8F);
    }
}
