/*
 * Drives the controller and bindings screens with the virtual joystick enabled. It checks widget
 * texts, green text in the last frame, and the values written to
 * config/fpvdrone-controller.properties. All tests share one game and one config folder, and
 * @AfterEach closes screens and restores bindings and the readout. Because of @Order(1), the
 * fresh-file check runs before any unannotated test can write other settings files.
 */
package com.galtaro.fpvdrone.screen;

import static com.galtaro.fpvdrone.screen.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.galtaro.fpvdrone.DroneController;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Play;

/** The controller and bindings screens, and the axis readout, with the virtual joystick (WASD + arrows). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControllerScreensTest {
    /**
     * The name the virtual joystick reports; it appears in screen texts and in the saved
     * controller choice.
     */
    private static final String DEVICE = "FPV Virtual Joystick (WASD + Arrows)";
    /**
     * The Bindings screen's title followed by its widget texts in order, with each axis followed
     * by its invert button. Only pitch is inverted by default.
     */
    private static final List<String> DEFAULTS = List.of("Controller Bindings", "Controller: " + DEVICE + " (inactive)",
            "Roll: Axis 0", "Invert: OFF", "Pitch: Axis 1", "Invert: ON", "Yaw: Axis 3", "Invert: OFF",
            "Throttle: Axis 2", "Invert: OFF", "Reset bindings", "Done");

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() {
        // Passing true leaves the fpvdrone.virtual property unset, so the virtual joystick is
        // present.
        start(gameDir, true);
    }

    @AfterEach
    void backToTheGame() {
        // Screens are closed before the resets so that nothing left open can write a test's values
        // over the defaults.
        leave();
        DroneController.resetBindings();
        DroneController.setShowAxisValues(false);
    }

    @Test
    @Order(1)
    void aFreshGameWritesTheControllerFileOnlyWithDefaults() {
        // Only the controller file exists on a fresh start; the build and physics files appear
        // only once those settings are saved.
        assertEquals("0.05", prop("controller", "deadzone"));
        assertEquals("0.67", prop("controller", "yaw_rc_rate"));
        assertFalse(Files.exists(config.resolve("fpvdrone-build.properties")));
        assertFalse(Files.exists(config.resolve("fpvdrone-physics.properties")));
    }

    @Test
    void controllerScreenListsTheDevicesAndSavesTheChoice() {
        List<String> list = List.of("Controller", "Refresh", "Automatic (first found)", DEVICE + " (RC/joystick)", "Done");
        assertEquals(list, open("Controller..."));
        // green() scans the widget's rectangle in the last frame for pixels of the green text
        // colour.
        assertTrue(green("Automatic") && green(DEVICE), "automatic choice, virtual joystick connected");
        Play.run("click " + DEVICE);
        // The choice is saved at once, as the device name after a prefix.
        assertEquals("4650:5601:" + DEVICE, prop("controller", "selected_controller"));
        assertFalse(green("Automatic"));
        assertTrue(green(DEVICE));
        // Refreshing finds the same single device, so the list is unchanged.
        Play.run("click Refresh");
        assertEquals(list, shown());
        Play.run("click Automatic");
        // Choosing Automatic stores an empty selection.
        assertEquals("", prop("controller", "selected_controller"));
        assertTrue(green("Automatic") && green(DEVICE));
    }

    @Test
    void captureBindsTheMovedAxisAndItsDirectionUntilReset() {
        assertEquals(DEFAULTS, open("Bindings..."));
        // While capture waits, every other button except Done is inactive.
        Play.run("click Yaw:");
        assertEquals(List.of("Controller Bindings", "Controller: " + DEVICE + " (inactive)", "Roll: Axis 0 (inactive)",
                "Invert: OFF (inactive)", "Pitch: Axis 1 (inactive)", "Invert: ON (inactive)", "Move the yaw stick...",
                "Invert: OFF (inactive)", "Throttle: Axis 2 (inactive)", "Invert: OFF (inactive)",
                "Reset bindings (inactive)", "Done"), shown());
        // LEFT moves axis 0 the way opposite to RIGHT, which the last test reads as R 32767. The
        // capture therefore binds yaw to axis 0 with invert on.
        Play.run("key LEFT 10");
        assertEquals("Invert: ON", beside("Yaw: Axis 0"));
        assertEquals(List.of("0", "true"), List.of(prop("controller", "raw_axis_yaw"), prop("controller", "raw_invert_yaw")));
        // Resetting brings yaw back to axis 3, not inverted, both on screen and in the file.
        Play.run("click Reset bindings");
        assertEquals(DEFAULTS, shown());
        assertEquals(List.of("3", "false"), List.of(prop("controller", "raw_axis_yaw"), prop("controller", "raw_invert_yaw")));
    }

    @Test
    void captureEndsUnboundWhenClickedAgainOrLeft() {
        open("Bindings...");
        // Clicking the waiting button a second time ends the capture, so the DOWN key that follows
        // binds nothing.
        Play.run("click Roll:", "click Move the roll", "key DOWN 10");
        assertEquals(DEFAULTS, shown());
        // Closing the screen also ends the capture. "Bindings..." is clicked from the hub that the
        // close returns to.
        Play.run("click Roll:", "close", "key DOWN 10", "click Bindings...");
        assertEquals(DEFAULTS, shown());
        assertEquals("0", prop("controller", "raw_axis_roll"));
    }

    @Test
    void invertTogglesAndIsSavedAtOnce() {
        open("Bindings...");
        // Each click writes the file at once, without the screen being closed.
        Play.run("click Invert: OFF");
        assertEquals("Invert: ON", beside("Roll: Axis 0"));
        assertEquals("true", prop("controller", "raw_invert_roll"));
        Play.run("click Invert: ON");
        assertEquals("Invert: OFF", beside("Roll: Axis 0"));
        assertEquals("false", prop("controller", "raw_invert_roll"));
    }

    @Test
    void axisReadoutShowsTheSticksOnlyWhileFlying() {
        open("Other...");
        // The readout is turned on and three screens are closed back to the game. On foot, holding
        // RIGHT prints no readout.
        assertTrue(Play.find(Play.run("click live axis", "close", "close", "close", "key RIGHT 12"), "[FPV] R ").isEmpty());
        // "press I" toggles drone mode on and then off; in between, RIGHT drives the roll axis to
        // 32767.
        List<String> out = Play.run("press I", "key RIGHT 12", "press I");
        assertFalse(Play.find(out, "[action bar] [FPV] R 32767 [").isEmpty(), out::toString);
    }
}
