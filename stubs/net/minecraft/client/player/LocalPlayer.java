// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

/** The player this client controls: walks or flies with the movement keys, falls when not flying. */
public class LocalPlayer extends Player {
    private static final double WALK_SPEED = 0.215;
    private static final double FLY_SPEED = 0.5;
    private static final double FLY_VERTICAL = 0.375;

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** One tick of movement from the keys that are held. */
    public void aiStep(Options options) {
        yRotO = getYRot();
        xRotO = getXRot();
        if (isDeadOrDying()) {
            return;
        }
        double forward = (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0);
        double strafe = (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0);
        boolean flying = getAbilities().flying;
        double speed = flying ? FLY_SPEED : WALK_SPEED;
        double yaw = Math.toRadians(getYRot());
        // Each held key moves a fixed distance every tick, with no acceleration or friction as in
        // Minecraft.
        double dx = (strafe * Math.cos(yaw) - forward * Math.sin(yaw)) * speed;
        double dz = (strafe * Math.sin(yaw) + forward * Math.cos(yaw)) * speed;
        double dy = flying ? ((options.keyJump.isDown() ? 1 : 0) - (options.keyShift.isDown() ? 1 : 0)) * FLY_VERTICAL : 0;
        if (dx != 0 || dy != 0 || dz != 0) {
            move(MoverType.SELF, new Vec3(dx, dy, dz));
        }
        if (!flying) {
            fall();
        }
    }
}
