/*
 * Holds tunable physics constants in a float array indexed by Param ordinal, seeded with defaults
 * and then overlaid from a properties file when get, set, reset, getVersion or save is first
 * called. Set snaps a value to its Param's step grid and clamps it to [min, max], while values
 * read from the file are only clamped. Each change, and each parsed load, raises a version counter
 * so cached derived values can be rebuilt. Only save writes the file, and reset calls it.
 */
package com.galtaro.fpvdrone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * All tunable physics constants in SI units, persisted to {@code config/fpvdrone-physics.properties}.
 */
public final class PhysicsSettings {

    /**
     * Each constant names its properties key, its default, its [min, max] range and snapping step,
     * and how format shows it: value times displayScale, with the given number of decimals and a
     * unit suffix.
     */
    public enum Param {
        AIR_DENSITY        ("air_density",          1.225f, 0.1f,    3.0f,    0.005f, 1.0f,    3, " kg/m\u00b3"),
        DRONE_DENSITY      ("drone_density",        1500f,  200f,    5000f,   50f,    1.0f,    0, " kg/m\u00b3"),
        DRAG_COEFFICIENT   ("drag_coefficient",     1.05f,  0.1f,    3.0f,    0.01f,  1.0f,    2, ""),
        RESISTANCE_PER_1000_FT("resistance_per_1000_ft", 25.7f, 1f,    100f,    0.1f,   1.0f,    1, " ohm/kft"),
        // Displayed in units of 1e-3/K = actual value * 1000.
        TEMP_COEFF         ("temp_coeff",           0.00393f, 0f,   0.01f,   1e-5f,  1000.0f, 2, "e-3/K"),
        SPECIFIC_HEAT      ("specific_heat",        400f,   100f,    1000f,   5f,     1.0f,    0, " J/kgK"),
        HEAT_TRANSFER      ("heat_transfer",        50f,    1f,      500f,    1f,     1.0f,    0, " W/m2K");

        public final String key;
        public final float defaultValue;
        public final float min, max, step;
        public final float displayScale;   // displayed = actual * displayScale
        public final int decimals;
        public final String unit;

        Param(String key, float defaultValue, float min, float max, float step,
              float displayScale, int decimals, String unit) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.step = step;
            this.displayScale = displayScale;
            this.decimals = decimals;
            this.unit = unit;
        }

        public String format(float value) {
            // Example: TEMP_COEFF at 0.00393 is multiplied by 1000 and printed with two decimals
            // as 3.93e-3/K; Locale.ROOT keeps the decimal separator a dot.
            return String.format(Locale.ROOT, "%." + decimals + "f%s", value * displayScale, unit);
        }
    }

    /**
     * Indexed by ordinal, while the file stores each Param under its key, so file entries are
     * matched by name rather than by position.
     */
    private static final float[] values = new float[Param.values().length];
    private static boolean loaded = false;
    private static int version = 0;

    static {
        for (Param p : Param.values()) {
            values[p.ordinal()] = p.defaultValue;
        }
    }

    private PhysicsSettings() {}

    public static float get(Param p) {
        ensureLoaded();
        return values[p.ordinal()];
    }

    /** Stores the value snapped to the param's min/step grid and bumps the version. Call save() to persist. */
    public static void set(Param p, float value) {
        ensureLoaded();
        values[p.ordinal()] = snap(p, value);
        version++;
    }

    /** Restores every parameter to its default value and persists the change. */
    public static void reset() {
        ensureLoaded();
        for (Param p : Param.values()) {
            values[p.ordinal()] = p.defaultValue;
        }
        version++;
        save();
    }

    /** Bumps whenever a value changes, so caches of derived constants can rebuild. */
    public static int getVersion() {
        ensureLoaded();
        return version;
    }

    private static float snap(Param p, float value) {
        // Rounds to the nearest whole step counted from min, then clamps: DRAG_COEFFICIENT 1.234
        // gives (1.234 - 0.1) / 0.01 = 113.4, which rounds to 113, so about 1.23.
        float steps = Math.round((value - p.min) / p.step);
        float snapped = p.min + steps * p.step;
        return Math.max(p.min, Math.min(p.max, snapped));
    }

    private static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("fpvdrone-physics.properties");
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not tried again and the defaults
        // stay in place; version is raised only after the file was parsed.
        loaded = true;
        Path path = configPath();
        if (!Files.exists(path)) return;

        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            props.load(in);
        } catch (IOException e) {
            FpvDroneMod.LOGGER.warn("[fpvdrone] could not read physics config", e);
            return;
        }
        for (Param p : Param.values()) {
            try {
                // A missing key falls back to the default's text, and out-of-range numbers are
                // clamped but not snapped to the step grid.
                float v = Float.parseFloat(props.getProperty(p.key, String.valueOf(p.defaultValue)).trim());
                values[p.ordinal()] = Math.max(p.min, Math.min(p.max, v));
            } catch (NumberFormatException ignored) {
                // An entry that isn't a number reverts to the default.
                values[p.ordinal()] = p.defaultValue;
            }
        }
        version++;
    }

    /** Writes the current values to the config file. */
    public static void save() {
        ensureLoaded();
        Properties props = new Properties();
        for (Param p : Param.values()) {
            props.setProperty(p.key, String.valueOf(values[p.ordinal()]));
        }
        // Rewrites the whole file from the current values; a write failure is only logged and
        // leaves the values in memory unchanged.
        try (OutputStream out = Files.newOutputStream(configPath())) {
            props.store(out, "FPV Drone physics constants, in SI units.");
        } catch (IOException e) {
            FpvDroneMod.LOGGER.warn("[fpvdrone] could not write physics config", e);
        }
    }
}
