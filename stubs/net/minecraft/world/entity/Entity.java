// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Position, rotation and box of anything in a level. Moves are clipped against solid blocks axis by
 * axis (y first, then the larger of x and z), as the game does.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final String name;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    protected boolean onGround;
    protected Pose pose = Pose.STANDING;
    private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
    /** Blocks per tick, used for falling. */
    protected double fallSpeed;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getPlainTextName() {
        return name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + dimensions.eyeHeight(), z);
    }

    /**
     * The partial tick is ignored here; the game interpolates the eye between the previous and
     * current tick positions.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /**
     * The pitch is clamped to plus or minus 90 here; the game's setXRot stores the value as given
     * and clamps only when turning.
     */
    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getViewYRot(float partialTick) {
        return yRotO + (yRot - yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return xRotO + (xRot - xRotO) * partialTick;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public Pose getPose() {
        return pose;
    }

    /**
     * Always true in this stub; in the game an entity reports false once removed, and a living one
     * also once dead.
     */
    public boolean isAlive() {
        return true;
    }

    /**
     * The pose is ignored and every entity gets 0.6 by 1.8 here; in the game each entity type has
     * its own size, and a player's changes with pose.
     */
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(0.6F, 1.8F);
    }

    /** Takes the box from {@link #getDimensions(Pose)} for the current pose. */
    public void refreshDimensions() {
        dimensions = getDimensions(pose);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBox() {
        double half = dimensions.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.height(), z + half);
    }

    /** Moves by {@code delta}, clipped by solid blocks; standing on one sets onGround. */
    public void move(MoverType type, Vec3 delta) {
        AABB box = getBoundingBox();
        double dy = clip(box, 1, delta.y);
        box = box.move(0, dy, 0);
        double dx;
        double dz;
        if (Math.abs(delta.x) >= Math.abs(delta.z)) {
            dx = clip(box, 0, delta.x);
            box = box.move(dx, 0, 0);
            dz = clip(box, 2, delta.z);
        } else {
            dz = clip(box, 2, delta.z);
            box = box.move(0, 0, dz);
            dx = clip(box, 0, delta.x);
        }
        setPos(x + dx, y + dy, z + dz);
        onGround = delta.y < 0 && dy != delta.y;
        if (dy != delta.y) {
            fallSpeed = 0;
        }
    }

    /** How far {@code box} may go along one axis (0 x, 1 y, 2 z) before it meets a solid block. */
    private double clip(AABB box, int axis, double d) {
        if (d == 0) {
            return 0;
        }
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double lo = (d < 0 ? min[axis] + d : min[axis]);
        double hi = (d > 0 ? max[axis] + d : max[axis]);
        int[] from = new int[3];
        int[] to = new int[3];
        for (int a = 0; a < 3; a++) {
            from[a] = (int) Math.floor((a == axis ? lo : min[a]) + 1.0E-7);
            to[a] = (int) Math.floor((a == axis ? hi : max[a]) - 1.0E-7);
        }
        for (int bx = from[0]; bx <= to[0]; bx++) {
            for (int by = from[1]; by <= to[1]; by++) {
                for (int bz = from[2]; bz <= to[2]; bz++) {
                    if (!level.getBlockState(new BlockPos(bx, by, bz)).isSolid()) {
                        continue;
                    }
                    double blockMin = axis == 0 ? bx : axis == 1 ? by : bz;
                    if (d > 0 && blockMin >= max[axis] - 1.0E-7) {
                        d = Math.min(d, blockMin - max[axis]);
                    } else if (d < 0 && blockMin + 1 <= min[axis] + 1.0E-7) {
                        d = Math.max(d, blockMin + 1 - min[axis]);
                    }
                }
            }
        }
        return d;
    }

    /** A tick of falling for an entity that is not flying. */
    public void fall() {
        fallSpeed = Math.min(3.0, (fallSpeed + 0.08) * 0.98);
        move(MoverType.SELF, new Vec3(0, -fallSpeed, 0));
    }
}
