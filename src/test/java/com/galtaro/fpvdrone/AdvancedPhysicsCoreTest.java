package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdvancedPhysicsCoreTest {

    private static final Quaternionf LEVEL = new Quaternionf();
    /**
     * Turns the thrust axis 45 degrees about X, so full throttle gives both a climbing and a
     * sideways velocity.
     */
    private static final Quaternionf TILTED = new Quaternionf().rotateX((float) Math.toRadians(-45));

    @TempDir
    static Path gameDir;

    /**
     * Runs before any test, so settings that go through the game folder land in the temporary
     * directory.
     */
    @BeforeAll
    static void useTempConfig() {
        FMLPaths.setGameDir(gameDir);
    }

    /**
     * Each test may change build or physics values; resetting keeps them from reaching the next
     * test.
     */
    @AfterEach
    void restoreDefaults() {
        DroneBuild.reset();
        PhysicsSettings.reset();
    }

    /** Flies from rest, motors steady at {@code start}; returns the velocity. */
    private static Vector3f fly(float start, float throttle, Quaternionf attitude, float seconds, float dt) {
        AdvancedPhysicsCore core = new AdvancedPhysicsCore();
        core.reset(start);
        Vector3f velocity = new Vector3f();
        // Rounded, not truncated, because a float quotient such as 30 / 0.1f can land just under
        // the whole number.
        for (int i = Math.round(seconds / dt); i > 0; i--) {
            core.step(dt, throttle, attitude, velocity);
        }
        return velocity;
    }

    private static float climb(float seconds) {
        // Motors already at full and throttle held full while level, so the result is the vertical
        // speed after the given time.
        return fly(1f, 1f, LEVEL, seconds, 0.1f).y;
    }

    /** From stopped motors, so the spin-up is in it; the smallest rotor on the most volts is the stiffest. */
    @Test
    void longFramesFlyLikeShortOnes() {
        for (DroneBuild.Param p : List.of(DroneBuild.Param.PROP_RADIUS, DroneBuild.Param.PROP_WIDTH,
                DroneBuild.Param.MOTOR_WIDTH, DroneBuild.Param.MOTOR_HEIGHT, DroneBuild.Param.MOTOR_KV)) {
            DroneBuild.set(p, p.min);
        }
        DroneBuild.set(DroneBuild.Param.BATTERY_CELLS, 8);
        Vector3f fine = fly(0f, 1f, TILTED, 1, 1 / 60f);
        Vector3f coarse = fly(0f, 1f, TILTED, 1, 0.1f);
        assertTrue(fine.isFinite() && fine.length() > 1, fine.toString());
        // The 60 Hz and 10 Hz runs may differ by at most half a percent of the fine speed.
        assertEquals(0, fine.distance(coarse), 0.005 * fine.length(), fine + " vs " + coarse);
    }

    @Test
    void climbStaysBelowThePropsPitchSpeed() {
        // No-load motor speed times the pitch: 2000 rpm/V * 8 V / 60 * 0.1 m = 26.7 m/s.
        float climb = climb(30);
        assertTrue(climb > 5 && climb < 26.7f, "climb " + climb);
    }

    /** Cooler windings have less resistance, so the motors spin faster. */
    @Test
    void betterCoolingRaisesFullThrottleSpeed() {
        float base = climb(120);
        PhysicsSettings.set(PhysicsSettings.Param.HEAT_TRANSFER, 500);
        assertTrue(climb(120) > base + 0.1f);
    }
}
