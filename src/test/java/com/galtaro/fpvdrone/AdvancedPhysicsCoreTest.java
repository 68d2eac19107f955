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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class AdvancedPhysicsCoreTest {

    private static final Quaternionf LEVEL = new Quaternionf();
    private static final Quaternionf TILTED = new Quaternionf().rotateX((float) Math.toRadians(-45));

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void useTempConfig() {
        FMLPaths.setGameDir(gameDir);
    }

    @AfterEach
    void restoreDefaults() {
        DroneBuild.reset();
        PhysicsSettings.reset();
    }

    /** Flies from rest, motors steady at {@code start}; returns the velocity, adds the climb to height[0]. */
    private static Vector3f fly(float start, float throttle, Quaternionf attitude, float seconds, float dt,
            double[] height) {
        AdvancedPhysicsCore core = new AdvancedPhysicsCore();
        core.reset(start);
        Vector3f velocity = new Vector3f();
        for (int i = Math.round(seconds / dt); i > 0; i--) {
            core.step(dt, throttle, attitude, velocity);
            height[0] += velocity.y * dt;
        }
        return velocity;
    }

    private static float climb(float seconds) {
        return fly(1f, 1f, LEVEL, seconds, 0.1f, new double[1]).y;
    }

    @ParameterizedTest
    @ValueSource(floats = {1 / 60f, 0.1f})
    void hoverThrottleHoldsHeightForFiveSeconds(float dt) {
        float hover = new AdvancedPhysicsCore().getHoverThrottle();
        assertTrue(hover > 0.2f && hover < 0.8f, "hover throttle " + hover);
        double[] height = new double[1];
        Vector3f velocity = fly(hover, hover, LEVEL, 5, dt, height);
        assertEquals(0, height[0], 0.05);
        assertEquals(0, velocity.length(), 0.01);
    }

    @Test
    void moreThrottleClimbsAndLessSinks() {
        float hover = new AdvancedPhysicsCore().getHoverThrottle();
        double[] up = new double[1], down = new double[1];
        fly(hover, hover + 0.2f, LEVEL, 2, 1 / 60f, up);
        fly(hover, hover - 0.2f, LEVEL, 2, 1 / 60f, down);
        assertTrue(up[0] > 2 && down[0] < -2, up[0] + " / " + down[0]);
    }

    /** From stopped motors, so the spin-up is in it; the smallest rotor on the most volts is the stiffest. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void longFramesFlyLikeShortOnes(boolean stiffRotor) {
        if (stiffRotor) {
            for (DroneBuild.Param p : List.of(DroneBuild.Param.PROP_RADIUS, DroneBuild.Param.PROP_WIDTH,
                    DroneBuild.Param.MOTOR_WIDTH, DroneBuild.Param.MOTOR_HEIGHT, DroneBuild.Param.MOTOR_KV)) {
                DroneBuild.set(p, p.min);
            }
            DroneBuild.set(DroneBuild.Param.BATTERY_CELLS, 8);
        }
        Vector3f fine = fly(0f, 1f, TILTED, 1, 1 / 60f, new double[1]);
        Vector3f coarse = fly(0f, 1f, TILTED, 1, 0.1f, new double[1]);
        assertTrue(fine.isFinite() && fine.length() > 1, fine.toString());
        assertEquals(0, fine.distance(coarse), 0.005 * fine.length(), fine + " vs " + coarse);
    }

    @Test
    void climbStaysBelowThePropsPitchSpeed() {
        // No-load motor speed times the pitch: 2000 rpm/V * 8 V / 60 * 0.1 m = 26.7 m/s.
        float climb = climb(30);
        assertTrue(climb > 5 && climb < 26.7f, "climb " + climb);
    }

    @Test
    void heavierDroneClimbsSlowerAtFullThrottle() {
        float light = climb(3);
        DroneBuild.set(DroneBuild.Param.DRONE_MASS, 1.0f);
        assertTrue(climb(3) < light - 1);
    }

    @ParameterizedTest
    @CsvSource({"AIR_DENSITY, 2.0", "DRAG_COEFFICIENT, 2.0"})
    void denserAirOrMoreDragLowersTopSpeed(PhysicsSettings.Param param, float value) {
        float top = fly(1f, 1f, TILTED, 30, 0.1f, new double[1]).length();
        PhysicsSettings.set(param, value);
        assertTrue(fly(1f, 1f, TILTED, 30, 0.1f, new double[1]).length() < top - 1);
    }

    /** Less resistance, or cooler windings and so less resistance, lets the motors spin faster. */
    @ParameterizedTest
    @CsvSource({"RESISTANCE_PER_1000_FT, 10", "HEAT_TRANSFER, 500"})
    void thinnerWireOrBetterCoolingRaisesFullThrottleSpeed(PhysicsSettings.Param param, float value) {
        float base = climb(120);
        PhysicsSettings.set(param, value);
        assertTrue(climb(120) > base + 0.1f);
    }
}
