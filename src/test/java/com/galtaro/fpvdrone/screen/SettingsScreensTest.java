/*
 * Checks the FPV hub and the Rates, Build, Physics and Other screens with no controller present.
 * It covers slider snapping, derived readouts, saving on close or at once, reset buttons, the rate
 * graph's pixels, and how build and physics settings change a climb. @AfterEach first closes every
 * screen, which saves what is open, and then resets each setting group so the next test starts
 * from defaults.
 */
package com.galtaro.fpvdrone.screen;

import static com.galtaro.fpvdrone.screen.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import com.galtaro.fpvdrone.DroneBuild;
import com.galtaro.fpvdrone.DroneController;
import com.galtaro.fpvdrone.PhysicsSettings;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Play;

/** The FPV hub, rates, build, physics and other settings, with no controller (keyboard flight). */
class SettingsScreensTest {
    /**
     * ARGB text colours. In the rate graph, red is the yaw curve, green is pitch and blue is roll.
     */
    private static final int RED = 0xFFFF5555, GREEN = 0xFF55FF55, BLUE = 0xFF5555FF;

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() {
        // Passing false sets fpvdrone.virtual to false, so no controller is found and Bindings
        // stays inactive.
        start(gameDir, false);
    }

    @AfterEach
    void restore() {
        // The screens close before the resets, because the screens save on close and would
        // otherwise write the test's values back.
        leave();
        DroneBuild.reset();
        PhysicsSettings.reset();
        DroneController.resetRates();
        DroneController.setMode3d(false);
        DroneController.setShowAxisValues(false);
        DroneController.setShowHeadDebug(false);
    }

    @Test
    void controlsScreenOpensTheHubOfSixSections() {
        Play.run("screen controls");
        assertTrue(shown().contains("FPV..."));
        Play.run("click FPV...");
        // Bindings is inactive because no controller is connected.
        assertEquals(List.of("FPV Drone Settings", "Controller...", "Bindings... (inactive)", "Build...", "Rates...",
                "Physics...", "Other...", "Done"), shown());
        Play.run("click Controller...");
        assertEquals(List.of("Controller", "Refresh", "Automatic (first found)", "No controllers found (inactive)",
                "Done"), shown());
        Play.run("close");
        assertEquals("FPV Drone Settings", shown().get(0));
        Play.run("close");
        assertEquals("Controls", shown().get(0));
    }

    @Test
    void ratesSnapShowTheFullStickRateAndAreSavedOnClose() {
        // "slide" sets a slider to a fraction of its travel.
        List<String> s = open("Rates...");
        assertTrue(s.contains("Roll Rate: 0.67") && s.contains("Full stick deg/s: Y 168 P 168 R 168 (inactive)"), s::toString);
        // Roll Rate at 0.5 snaps to 1.28 and raises roll's full-stick rate from 168 to 256 deg/s,
        // while yaw and pitch stay at 168.
        Play.run("slide Roll Rate 0.5", "slide Roll Super 0", "slide Roll Expo 0.333");
        s = shown();
        assertTrue(s.containsAll(List.of("Roll Rate: 1.28", "Roll Super rate: 0.00", "Roll Expo: 0.33",
                "Full stick deg/s: Y 168 P 168 R 256 (inactive)")), s::toString);
        // The file keeps the old rate until the screen closes.
        assertEquals(0.67f, num("controller", "roll_rc_rate"));
        leave();
        assertEquals(1.28f, num("controller", "roll_rc_rate"));
        assertEquals(0f, num("controller", "roll_super_rate"));
        assertEquals(0.33f, num("controller", "roll_expo"));
        open("Rates...");
        // Reset rates writes the defaults to the file straight away.
        Play.run("click Reset rates");
        assertTrue(shown().containsAll(List.of("Roll Rate: 0.67", "Roll Super rate: 0.20", "Roll Expo: 0.67")));
        assertEquals(0.67f, num("controller", "roll_rc_rate"));
    }

    @Test
    void rateGraphDrawsTheThreeAxesOnOneScale() {
        open("Rates...");
        AbstractWidget label = widget("Full stick");
        // The graph is searched from the top of the frame down to 4 pixels above the "Full stick"
        // label, across the label's width.
        int x0 = label.getX(), x1 = x0 + label.getWidth(), bottom = label.getY() - 4;
        assertTrue(top(BLUE, x0, 0, x1, bottom) > 0, "roll curve");
        // With equal rates the roll curve is drawn last and covers yaw and pitch, so no red or
        // green pixels are left.
        assertEquals(-1, top(RED, x0, 0, x1, bottom), "equal rates: roll is drawn over yaw");
        assertEquals(-1, top(GREEN, x0, 0, x1, bottom), "equal rates: roll is drawn over pitch");
        Play.run("slide Yaw Rate 0.5", "slide Pitch Rate 0.39");
        assertTrue(shown().contains("Full stick deg/s: Y 320 P 250 R 168 (inactive)"));
        // Each height runs from the bottom of the search area up to the highest pixel of that
        // colour. The ratios 320/250 = 1.28 and 250/168 ≈ 1.49 match the readout only if all
        // curves use one scale.
        int yaw = bottom - top(RED, x0, 0, x1, bottom), pitch = bottom - top(GREEN, x0, 0, x1, bottom),
                roll = bottom - top(BLUE, x0, 0, x1, bottom);
        assertTrue(yaw > pitch && pitch > roll && roll > 1, yaw + " " + pitch + " " + roll);
        assertEquals(320 / 250f, yaw / (float) pitch, 0.05f);
        assertEquals(250 / 168f, pitch / (float) roll, 0.05f);
    }

    @Test
    void buildSnapsDerivesTheMassesAndIsSavedOnClose() {
        List<String> s = open("Build...");
        assertTrue(s.containsAll(List.of("Mass: 650 g", "Blade mass: 1.5 g (inactive)", "Motor mass: 33.0 g (inactive)")), s::toString);
        // Mass at 0.3333 gives 735 g, Battery at 0.5 gives 5S, Blade width at 1 gives 40 mm and
        // Motor height at 0 gives 3 mm. Blade mass and motor mass are derived from these values
        // and shown as inactive readouts.
        Play.run("slide Mass: 0.3333", "slide Battery 0.5", "slide Blade width 1", "slide Motor height 0");
        s = shown();
        assertTrue(s.containsAll(List.of("Mass: 735 g", "Battery: 5S", "Blade width: 40.0 mm", "Blade mass: 4.0 g (inactive)",
                "Motor height: 3.0 mm", "Motor mass: 16.5 g (inactive)")), s::toString);
        // The file stores kilograms and metres, so 735 g is saved as 0.735 and 40 mm as 0.04, and
        // only once the screen closes.
        assertNotEquals(0.735f, num("build", "drone_mass"), 1e-4f);
        leave();
        assertEquals(0.735f, num("build", "drone_mass"), 1e-4f);
        assertEquals(5f, num("build", "battery_cells"));
        assertEquals(0.04f, num("build", "prop_width"), 1e-5f);
        assertEquals(0.003f, num("build", "motor_height"), 1e-5f);
        open("Build...");
        Play.run("click Reset build");
        assertTrue(shown().containsAll(List.of("Mass: 650 g", "Battery: 2S", "Motor mass: 33.0 g (inactive)")));
        assertEquals(0.65f, num("build", "drone_mass"), 1e-5f);
    }

    @Test
    void physicsSnapsIsSavedOnCloseAndResets() {
        List<String> s = open("Physics...");
        assertTrue(s.contains("Air density: 1.225 kg/m³") && s.contains("Drag coefficient: 1.05"), s::toString);
        // Drag at 0.5 gives 1.55, Temperature at 0.3333 gives 3.33e-3/K (saved as 0.00333), and
        // Heat transfer at 0.5 gives 251.
        Play.run("slide Drag 0.5", "slide Temperature 0.3333", "slide Heat transfer 0.5");
        s = shown();
        assertTrue(s.containsAll(List.of("Drag coefficient: 1.55", "Temperature coefficient: 3.33e-3/K",
                "Heat transfer: 251 W/m2K")), s::toString);
        assertNotEquals(1.55f, num("physics", "drag_coefficient"), 1e-4f);
        leave();
        assertEquals(1.55f, num("physics", "drag_coefficient"), 1e-4f);
        assertEquals(0.00333f, num("physics", "temp_coeff"), 1e-7f);
        assertEquals(251f, num("physics", "heat_transfer"));
        open("Physics...");
        Play.run("click Reset physics");
        assertTrue(shown().containsAll(List.of("Drag coefficient: 1.05", "Heat transfer: 50 W/m2K")));
        assertEquals(1.05f, num("physics", "drag_coefficient"), 1e-5f);
    }

    @Test
    void otherTogglesFlipAndAreSavedAtOnce() {
        assertEquals(List.of("Other Settings", "3D mode (reversible throttle): OFF", "Show live axis values: OFF",
                "Show head sync debug: OFF", "Done"), open("Other..."));
        // The four ticks let the head sync readout reach the action bar.
        List<String> out = Play.run("click 3D mode", "click live axis", "click head sync", "tick 4");
        assertEquals(List.of("Other Settings", "3D mode (reversible throttle): ON", "Show live axis values: ON",
                "Show head sync debug: ON", "Done"), shown());
        assertEquals(List.of("true", "true", "true"), List.of(prop("controller", "mode_3d"),
                prop("controller", "show_axis_values"), prop("controller", "show_head_debug")));
        assertFalse(Play.find(out, "[action bar] [FPV] Head sync: mixin").isEmpty(), "head sync readout");
        // Clicking each toggle again turns it off and writes false at once.
        Play.run("click 3D mode", "click live axis", "click head sync");
        assertTrue(shown().containsAll(List.of("3D mode (reversible throttle): OFF", "Show head sync debug: OFF")));
        assertEquals(List.of("false", "false", "false"), List.of(prop("controller", "mode_3d"),
                prop("controller", "show_axis_values"), prop("controller", "show_head_debug")));
    }

    /** Flies up with W for a second from the hover throttle; the height gained. */
    private static double climb(String... keys) {
        // Switches drone mode on, holds the keys, and then lets ten more ticks pass before reading
        // the height.
        Play.run("press I");
        Play.run(keys);
        Play.run("tick 10");
        // The floor's top is at y=64, so the result is the height gained.
        double y = Play.game.client.player.getY() - 64;
        // Drone mode is switched off and the player is moved back, so each climb starts from the
        // same spot.
        Play.run("press I", "tp 0.5 64 0.5");
        return y;
    }

    @Test
    void buildAndPhysicsChangeTheFlight() {
        double base = climb("key W 20");
        assertTrue(base > 3, "default climb " + base);
        open("Build...");
        // Mass at the end of its range gives the heaviest build.
        Play.run("slide Mass: 1");
        leave();
        double heavy = climb("key W 20");
        open("Build...");
        // The build is reset first, so the thin-air climb differs from the base climb only in air
        // density.
        Play.run("click Reset build");
        open("Physics...");
        Play.run("slide Air density 0");
        leave();
        double thin = climb("key W 20");
        // Both the heavy build and the thin air must cut the climb to under a third of the
        // default.
        assertTrue(heavy < base / 3 && thin < base / 3, base + " " + heavy + " " + thin);
    }

    @Test
    void mode3dLetsTheThrottleGoBelowZero() {
        // With normal throttle, holding S only takes the throttle down to its bottom, so the W
        // that follows still climbs.
        assertTrue(climb("key S 40", "key W 30") > 1, "down then up climbs");
        open("Other...");
        Play.run("click 3D mode");
        leave();
        // In 3D mode, 40 ticks of S drive the throttle below zero and 30 ticks of W do not bring
        // it back above. The drone gains no height, within 0.01.
        double reversed = climb("key S 40", "key W 30");
        assertEquals(0, reversed, 0.01, "in 3D mode the throttle is still in reverse");
    }
}
