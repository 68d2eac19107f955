/*
 * Starts the game with the virtual joystick present and checks that it is announced as connected
 * and drives the drone's throttle and roll. It then detaches the joystick through SDL and checks
 * that the loss is announced and that the stick outputs drop to zero.
 */
package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.sdl.SDLJoystick;

import standin.Output;
import standin.Play;

/** The SDL3 virtual joystick as the drone's controller, played in the game stand-in. */
class ControllerTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Play.start(gameDir, false);
    }

    @Test
    void virtualJoystickConnectsDrivesTheDroneAndIsLost() {
        Play.run("tick 2");
        assertFalse(Play.find(Output.lines(),
                "[action bar] [FPV] Controller connected: FPV Virtual Joystick (WASD + Arrows) (RC/raw)").isEmpty());
        assertTrue(DroneController.isVirtual());

        Play.run("tp 0.5 70 0.5", "press I", "key W 10");
        // The throttle stick starts at the bottom and W pushes it up 0.04 a tick.
        assertEquals(0.2f, DroneController.throttle, 0.03f);
        // Exact equality: the drone state takes the controller throttle unchanged.
        assertEquals(DroneController.throttle, DroneState.throttle);
        Play.run("key RIGHT 5");
        assertEquals(1f, DroneController.rawRoll, 1e-3f);
        // The expected roll rate is the controller's own rate curve at full stick, so this holds
        // whatever rates are configured.
        assertEquals(DroneController.rateDegPerSec(DroneController.Axis.ROLL, 1f), DroneController.rollDegPerSec, 1e-3f);

        IntBuffer ids = SDLJoystick.SDL_GetJoysticks();
        for (int i = 0; i < ids.remaining(); i++) {
            // An absolute get from the buffer's position leaves the position unchanged; only the
            // joystick with the virtual name is detached.
            int id = ids.get(ids.position() + i);
            if ("FPV Virtual Joystick (WASD + Arrows)".equals(SDLJoystick.SDL_GetJoystickNameForID(id))) {
                SDLJoystick.SDL_DetachVirtualJoystick(id);
            }
        }
        List<String> out = Play.run("tick 2");
        assertFalse(Play.find(out, "Controller disconnected: FPV Virtual Joystick").isEmpty());
        assertFalse(DroneController.isConnected());
        // On disconnect the outputs fall to zero rather than holding their last values.
        assertEquals(0f, DroneController.throttle);
        assertEquals(0f, DroneController.rollDegPerSec);
        // Leaves drone mode again after the test.
        Play.run("press I");
    }
}
