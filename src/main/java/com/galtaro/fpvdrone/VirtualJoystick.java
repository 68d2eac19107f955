package com.galtaro.fpvdrone;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.sdl.SDLJoystick;
import org.lwjgl.sdl.SDL_VirtualJoystickDesc;
import org.lwjgl.system.MemoryStack;

/**
 * A software joystick that lets keyboard WASD + arrows drive the drone through the same
 * joystick code path as a real stick.
 *
 * <p>It can be switched off with the system property {@code fpvdrone.virtual=false}.
 */
final class VirtualJoystick {

    /** True unless the {@code fpvdrone.virtual} system property is "false". */
    static final boolean ENABLED = !"false".equalsIgnoreCase(System.getProperty("fpvdrone.virtual"));

    private static final String NAME = "FPV Virtual Joystick (WASD + Arrows)";

    // GLFW key codes for the arrow keys and WASD.
    private static final int KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265;
    private static final int KEY_A = 65, KEY_D = 68, KEY_S = 83, KEY_W = 87;

    // Axis indices on the virtual device.
    private static final int ROLL = 0, PITCH = 1, THROTTLE = 2, YAW = 3;

    // Per-tick step toward the key target for roll/pitch/yaw: RAMP while a key is held,
    // RETURN when all keys of that axis are released.
    private static final float RAMP = 0.25f;
    /**
     * From full deflection, release re-centres in 2 ticks (1 / 0.5), while reaching full
     * deflection takes 4 ticks (1 / 0.25).
     */
    private static final float RETURN = 0.5f;
    // Throttle holds its value and only drifts per tick, like a real throttle stick.
    private static final float THROTTLE_STEP = 0.04f;

    /**
     * Zero means not attached; SDL returns 0 when attaching fails.
     */
    private static int instanceId = 0;   // 0 = not attached
    private static long joystick = 0L;
    private static boolean failed = false;

    // Current axis values in [-1, 1], converted to short only at push.
    // Throttle starts at -1 (minimum); the other axes start centred.
    private static final float[] axes = {0f, 0f, -1f, 0f};

    private VirtualJoystick() {}

    /** True if {@code id} is the instance id of our virtual device. */
    static boolean isInstance(int id) {
        // The zero check stops an id of 0 from matching while nothing is attached.
        return instanceId != 0 && id == instanceId;
    }

    /**
     * Attaches and opens the virtual joystick if it isn't attached yet. After a failure it is
     * not retried.
     */
    static void ensureAttached() {
        // The failed flag latches, so after one failure the device is never tried again in this
        // session.
        if (!ENABLED || failed || instanceId != 0) return;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            SDL_VirtualJoystickDesc desc = SDL_VirtualJoystickDesc.calloc(stack)
                    .version(SDL_VirtualJoystickDesc.SIZEOF)
                    .type((short) 0)
                    .vendor_id((short) 0x4650)   // 'FP'
                    .product_id((short) 0x5601)
                    .naxes((short) 4)
                    .nbuttons((short) 0)
                    .nhats((short) 0)
                    .name(stack.UTF8(NAME));

            int id = SDLJoystick.SDL_AttachVirtualJoystick(desc);
            if (id == 0) {
                failed = true;
                FpvDroneMod.LOGGER.warn("[fpvdrone] could not create virtual joystick");
                return;
            }
            long j = SDLJoystick.SDL_OpenJoystick(id);
            if (j == 0L) {
                // Detached on open failure so no unopened virtual device is left attached.
                SDLJoystick.SDL_DetachVirtualJoystick(id);
                failed = true;
                FpvDroneMod.LOGGER.warn("[fpvdrone] could not open virtual joystick");
                return;
            }
            // Stored only after both steps succeed, so the device is either fully usable or not
            // attached at all.
            instanceId = id;
            joystick = j;
            push(); // seed center sticks + minimum throttle
            FpvDroneMod.LOGGER.info("[fpvdrone] virtual joystick active: WASD + arrow keys");
        }
    }

    /** Per client tick: attach if needed, then write the current key state. */
    static void tick() {
        if (!ENABLED) return;
        ensureAttached();
        if (joystick == 0L) return;

        // Roll, pitch and yaw follow the keys and return to centre on release.
        axes[ROLL]  = approach(axes[ROLL],  down(KEY_RIGHT) - down(KEY_LEFT));
        axes[PITCH] = approach(axes[PITCH], down(KEY_DOWN)  - down(KEY_UP));
        axes[YAW]   = approach(axes[YAW],   down(KEY_D)     - down(KEY_A));

        // Throttle holds and drifts, like a real stick.
        axes[THROTTLE] = clamp(axes[THROTTLE] + (down(KEY_W) - down(KEY_S)) * THROTTLE_STEP);

        // Pushed every tick, changed or not. At 0.04 per tick, holding W moves throttle from -1 to
        // 1 in 50 ticks.
        push();
    }

    private static void push() {
        for (int i = 0; i < axes.length; i++) {
            // Example: 0.5 becomes round(16383.5) = 16384. The range is ±32767, so -32768 is never
            // sent.
            SDLJoystick.SDL_SetJoystickVirtualAxis(joystick, i, (short) Math.round(clamp(axes[i]) * 32767f));
        }
    }

    private static float down(int key) {
        return InputConstants.isKeyDown(key) ? 1f : 0f;
    }

    /** Steps toward the target; larger steps when returning to centre. */
    private static float approach(float v, float target) {
        // Any non-zero target uses RAMP, even when reversing: swinging from 1 to -1 takes 8 ticks.
        float step = (target == 0f ? RETURN : RAMP);
        float d = target - v;
        return v + Math.max(-step, Math.min(step, d));
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }
}
