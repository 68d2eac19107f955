/*
 * Writes the build, physics and controller properties files with out-of-range, unparsable and
 * missing values into a fresh config folder, then starts the game on them. Each test opens a
 * settings screen and checks that the shown values replaced the bad ones. It then reads the file
 * back to check that the replacements were saved. leave() after each test returns to the game, so
 * the next test can open its own screens from there.
 */
package com.galtaro.fpvdrone;

import static com.galtaro.fpvdrone.screen.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Play;

/** The three config files, written with bad values before the game starts. */
class ConfigFilesTest {
    private static final String DEVICE = "FPV Virtual Joystick (WASD + Arrows)";

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() throws IOException {
        Path config = Files.createDirectories(gameDir.resolve("config"));
        // Out of range, unparsable, out of range, missing prop_radius.
        Files.writeString(config.resolve("fpvdrone-build.properties"),
                "drone_mass=650\nbattery_cells=four\ncamera_angle=-5\n");
        Files.writeString(config.resolve("fpvdrone-physics.properties"),
                "air_density=0\ndrag_coefficient=high\nheat_transfer=1e9\n");
        // The selected_controller value names a device that is never connected; its colons are
        // escaped as the properties format requires.
        Files.writeString(config.resolve("fpvdrone-controller.properties"), "yaw_rc_rate=9\npitch_expo=steep\n"
                + "roll_super_rate=-1\nmode_3d=TRUE\nshow_axis_values=yes\nraw_axis_roll=x\n"
                + "selected_controller=0000\\:0000\\:Gone\n");
        start(gameDir, true);
    }

    @AfterEach
    void backToTheGame() {
        leave();
    }

    @Test
    void buildAndPhysicsFilesFallBackAndAreWrittenBack() {
        List<String> s = open("Build...");
        assertTrue(s.containsAll(List.of("Mass: 2000 g", "Battery: 2S", "Camera angle: 0°", "Prop radius: 63.5 mm")), s::toString);
        leave();
        // The file holds these build values in other units than the screen: 2000 g is saved as 2.0
        // and 63.5 mm as 0.0635.
        assertEquals(List.of("2.0", "2.0", "0.0", "0.0635"), List.of(prop("build", "drone_mass"),
                prop("build", "battery_cells"), prop("build", "camera_angle"), prop("build", "prop_radius")));
        s = open("Physics...");
        assertTrue(s.containsAll(List.of("Air density: 0.100 kg/m³", "Drag coefficient: 1.05", "Heat transfer: 500 W/m2K")),
                s::toString);
        leave();
        assertEquals(List.of("0.1", "1.05", "500.0"), List.of(prop("physics", "air_density"),
                prop("physics", "drag_coefficient"), prop("physics", "heat_transfer")));
    }

    @Test
    void controllerFileFallsBackAndItsDeviceChoiceHolds() {
        List<String> s = open("Rates...");
        assertTrue(s.containsAll(List.of("Yaw Rate: 2.55", "Pitch Expo: 0.67", "Roll Super rate: 0.00")), s::toString);
        // mode_3d=TRUE reads as ON, so the boolean parse ignores case, while yes is not taken as
        // true and falls back to OFF.
        assertEquals(List.of("Other Settings", "3D mode (reversible throttle): ON", "Show live axis values: OFF",
                "Show head sync debug: OFF", "Done"), open("Other..."));
        Play.run("close");
        // The unknown saved device leaves the bindings marked inactive until a connected device is
        // chosen.
        assertTrue(shown().contains("Bindings... (inactive)"), "the saved device is not there");
        Play.run("click Controller...", "click " + DEVICE, "close");
        assertTrue(shown().contains("Bindings..."));
        Play.run("click Bindings...");
        assertTrue(shown().contains("Roll: Axis 0"));
        // Choosing the virtual joystick overwrites the saved device entry. raw_axis_roll=x was
        // saved as 0, the Axis 0 binding shown above.
        assertEquals(List.of("2.55", "0.67", "0.0", "true", "false", "0", "4650:5601:" + DEVICE),
                List.of(prop("controller", "yaw_rc_rate"), prop("controller", "pitch_expo"),
                        prop("controller", "roll_super_rate"), prop("controller", "mode_3d"),
                        prop("controller", "show_axis_values"), prop("controller", "raw_axis_roll"),
                        prop("controller", "selected_controller")));
    }
}
