package com.galtaro.fpvdrone;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;

import org.joml.Quaternionf;

/**
 * Client-side drone input and camera.
 */
public class DroneClientEvents {

    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(
                    Identifier.fromNamespaceAndPath("fpvdrone", "main"));

    /**
     * 73 is GLFW's key code for I, the default binding; players can rebind it.
     */
    public static final KeyMapping TOGGLE_DRONE = new KeyMapping(
            "key.fpvdrone.toggle",
            InputConstants.Type.KEYBOARD,
            73,
            CATEGORY
    );

    private static final float YAW_RATE_DEG_PER_SEC = 180f;
    /** Degrees of drone rotation per degree of mouse movement. */
    private static final float ROLL_PER_MOUSE_DEG = 1.0f;
    private static final float PITCH_PER_MOUSE_DEG = 1.0f;
    /** Mouse degrees that map to a full hud roll/pitch grid deflection. */
    private static final float HUD_MOUSE_FULL_DEG = 6.0f;
    /** Per-frame blend factor smoothing the hud mouse cue so it doesn't jitter. */
    private static final float HUD_MOUSE_SMOOTHING = 0.35f;
    private static float hudMouseRoll, hudMousePitch;

    public static void register() {
        RegisterKeyMappingsEvent.BUS.addListener(DroneClientEvents::onRegisterKeys);
        TickEvent.ClientTickEvent.Pre.BUS.addListener(DroneClientEvents::onClientTickPre);
        TickEvent.ClientTickEvent.Post.BUS.addListener(DroneClientEvents::onClientTick);
        ViewportEvent.ComputeCameraAngles.BUS.addListener(DroneClientEvents::onCameraAngles);
        DroneHud.register();
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_DRONE);
    }

    /** Runs before vanilla input processing each tick: suppresses the movement inputs
     *  (w/a/s/d, jump, sneak) so they don't move the player while in drone mode.
     *  While active, movement is driven entirely by the drone. */
    private static void onClientTickPre(TickEvent.ClientTickEvent.Pre event) {
        if (!DroneState.active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // These keys are cleared every tick, before vanilla reads them. That is why the drone
        // reads physical key state instead of isDown().
        mc.options.keyUp.setDown(false);
        mc.options.keyDown.setDown(false);
        mc.options.keyLeft.setDown(false);
        mc.options.keyRight.setDown(false);
        mc.options.keyJump.setDown(false);
        mc.options.keyShift.setDown(false);
    }

    /** Per-tick update: controller tick, toggle key handling, and sending the camera
     *  orientation to the server while active. */
    private static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Runs before the player null check, so the controller keeps ticking when no player
        // exists.
        DroneController.tick(mc);
        if (player == null) {
            return;
        }
        // Dying forces an exit. Draining queued toggle clicks stops them from re-entering drone
        // mode on the next tick.
        if (DroneState.active && player.isDeadOrDying()) {
            DroneState.exit(player);
            while (TOGGLE_DRONE.consumeClick()) { /* drain */ }
            return;
        }
        while (TOGGLE_DRONE.consumeClick()) {
            if (DroneState.active) {
                DroneState.exit(player);
            } else if (!player.isDeadOrDying()) {
                // Only take control while the player is alive.
                DroneState.enter(player);
            }
            // Recomputes the player's dimensions after each mode change.
            player.refreshDimensions();
        }
        if (DroneState.active) {
            Quaternionf camera = DroneState.getCameraOrientation(new Quaternionf());
            // Sent every tick while active, so the server always has the latest camera
            // orientation.
            DroneNetwork.sendOrientation(camera.x, camera.y, camera.z, camera.w);
        }
    }

    /**
     * True when a binding is physically held (raw GLFW state). Unlike
     * {@code KeyMapping.isDown()} this is unaffected by the key mapping's down state
     * being cleared.
     */
    private static boolean physicallyDown(KeyMapping key) {
        // An unbound key reports false instead of querying a meaningless key code.
        return !key.isUnbound() && InputConstants.isKeyDown(key.getKey().getValue());
    }

    /** Applies drone rotation to the camera while active, and runs physics per frame. */
    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!DroneState.active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stalled frame cannot produce one huge physics step. lastNanos
        // is updated before the screen check, so closing a screen does not yield a long dt.
        float dt = Math.min((now - DroneState.lastNanos) / 1_000_000_000.0f, 0.1f);
        DroneState.lastNanos = now;
        // While any screen is open, physics and rotation are frozen.
        if (mc.gui.screen() != null) {
            return;
        }

        // Mouse movement since the head was last pinned.
        float mouseDx = player.getYRot() - DroneState.lockedYaw;
        float mouseDy = player.getXRot() - DroneState.LOCKED_PITCH;

        // Put the player's head back now that the mouse delta has been read.
        DroneState.pinPlayerHead(player);

        // Physically-held rather than isDown(): onClientTickPre clears the down state
        // of these keys every tick while the drone is active.
        float yawInput = (physicallyDown(mc.options.keyRight) ? 1f : 0f)
                - (physicallyDown(mc.options.keyLeft) ? 1f : 0f);
        float throttleInput = (physicallyDown(mc.options.keyUp) ? 1f : 0f)
                - (physicallyDown(mc.options.keyDown) ? 1f : 0f);

        // Smooth the mouse-derived hud deflection (used only for display): an instant
        // mouse jump reads as a step in the graphic, so the cue eases in instead.
        hudMouseRoll += (clamp1(mouseDx / HUD_MOUSE_FULL_DEG) - hudMouseRoll) * HUD_MOUSE_SMOOTHING;
        hudMousePitch += (clamp1(mouseDy / HUD_MOUSE_FULL_DEG) - hudMousePitch) * HUD_MOUSE_SMOOTHING;

        float hudYaw = yawInput;
        float hudRoll = hudMouseRoll;
        float hudPitch = hudMousePitch;
        float hudThrottle = DroneState.throttleToHud(DroneState.throttle);

        // Mouse movement is already an angle for this frame, so it is not scaled by dt. Keys and
        // controllers are rates, so they are multiplied by dt. At 60 fps, held yaw turns about 180
        // · 0.0167 ≈ 3° per frame.
        float droneRollDeg = mouseDx * ROLL_PER_MOUSE_DEG;
        float dronePitchDeg = mouseDy * PITCH_PER_MOUSE_DEG;
        float droneYawDeg = yawInput * YAW_RATE_DEG_PER_SEC * dt;   // left/right keys turn

        // A connected controller adds its rates and takes over the throttle; a virtual
        // controller also replaces the keyboard yaw and throttle.
        if (DroneController.poll()) {
            if (DroneController.isVirtual()) {
                droneYawDeg = 0f;
                throttleInput = 0f;
                hudYaw = 0f;
            }
            hudYaw += DroneController.rawYaw;
            hudRoll += DroneController.rawRoll;
            hudPitch += DroneController.rawPitch;
            hudThrottle = DroneController.rawThrottle;

            dronePitchDeg += DroneController.pitchDegPerSec * dt;
            droneRollDeg += DroneController.rollDegPerSec * dt;
            droneYawDeg += DroneController.yawDegPerSec * dt;
            // The controller sets the throttle directly. throttleInput is zeroed so stepPhysics
            // does not also apply keyboard throttle.
            DroneState.throttle = DroneController.throttle;
            throttleInput = 0f;
        }

        // Rotation in body frame: pitch, then roll, then yaw, with negated angles.
        DroneState.orientation
                .rotateX(-(float) Math.toRadians(dronePitchDeg))
                .rotateZ(-(float) Math.toRadians(droneRollDeg))
                .rotateY(-(float) Math.toRadians(droneYawDeg))
                .normalize();

        // Physics runs after the orientation update, so thrust uses this frame's attitude.
        DroneState.position = DroneState.stepPhysics(player, dt, throttleInput);

        // Hud grid offsets, normalized [-1, 1].
        DroneState.hudYaw = clamp1(hudYaw);
        DroneState.hudRoll = clamp1(hudRoll);
        DroneState.hudPitch = clamp1(hudPitch);
        DroneState.hudThrottle = clamp1(hudThrottle);
    }

    private static float clamp1(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }
}
