package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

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

    /** Height gained (index 0) and final velocity after flying from rest with the motors steady at {@code start}. */
    private static Vector3f fly(float start, float throttle, Quaternionf attitude, float seconds, float dt, double[] height) {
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

    @Test
    void longFramesFlyLikeShortOnes() {
        double[] fine = new double[1], coarse = new double[1];
        Vector3f a = fly(0.5f, 1f, TILTED, 10, 1 / 60f, fine);
        Vector3f b = fly(0.5f, 1f, TILTED, 10, 0.1f, coarse);
        assertTrue(a.isFinite() && a.length() > 10, a.toString());
        assertEquals(0, a.distance(b), 0.05 * a.length());
        assertEquals(fine[0], coarse[0], 0.05 * Math.abs(fine[0]) + 0.5);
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
