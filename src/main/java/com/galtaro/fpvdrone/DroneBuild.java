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
 * The drone's build: the parameter set that drives the physics, persisted to a properties file in
 * the config directory.
 *
 * <p>SI units throughout: kilograms for mass, metres for length. Lengths and masses are shown on
 * screen in millimetres and grams through each parameter's display scale, but are stored here in
 * metres and kilograms. kV is RPM per volt, which has no base-unit counterpart, so it stays raw
 * on both sides.
 */
public final class DroneBuild {

    /**
     * One tunable. The numbers describe both the slider and the HUD readout:
     * <ul>
     *   <li>{@code defaultValue}: a fresh config starts here, and so does {@link #reset}.</li>
     *   <li>{@code min} / {@code max}: the extremes a value is clamped to.</li>
     *   <li>{@code step}: the gap between allowed values, in the storage unit (metres for lengths).</li>
     *   <li>{@code displayScale}: how to turn the stored value into the number printed on screen,
     *       e.g. {@code 1000} for kg -> g or m -> mm.</li>
     *   <li>{@code decimals}, {@code unit}: how the number is printed.</li>
     * </ul>
     */
    public enum Param {
        /**
         * Stored as 0.65 kg. The display scale shows it as "650 g", and the 0.005 step moves it in
         * 5 g increments.
         */
        DRONE_MASS("drone_mass", 0.65f, 0.10f, 2.00f, 0.005f, 1000f, 0, " g"),
        BATTERY_CELLS("battery_cells", 2f, 1f, 8f, 1f, 1f, 0, "S"),
        MOTOR_KV("motor_kv", 2000f, 500f, 5000f, 50f, 1f, 0, " kV"),

        BLADES("blades", 3f, 2f, 6f, 1f, 1f, 0, ""),
        PROP_RADIUS("prop_radius", 0.0635f, 0.025f, 0.150f, 0.0005f, 1000f, 1, " mm"),
        PROP_PITCH("prop_pitch", 0.100f, 0.030f, 0.250f, 0.001f, 1000f, 0, " mm"),
        PROP_WIDTH("prop_width", 0.015f, 0.005f, 0.040f, 0.0005f, 1000f, 1, " mm"),

        MOTOR_WIDTH("motor_width", 0.023f, 0.010f, 0.060f, 0.0005f, 1000f, 1, " mm"),
        MOTOR_HEIGHT("motor_height", 0.006f, 0.003f, 0.030f, 0.0005f, 1000f, 1, " mm"),

        CAMERA_ANGLE("camera_angle", 10f, 0f, 70f, 1f, 1f, 0, "\u00b0");

        public final String key;
        public final float defaultValue, min, max, step, displayScale;
        public final int decimals;
        public final String unit;

        Param(String key, float defaultValue, float min, float max, float step, float displayScale, int decimals, String unit) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.step = step;
            this.displayScale = displayScale;
            this.decimals = decimals;
            this.unit = unit;
        }

        /** Formats a stored (SI) value for display, scaled and with its unit. */
        public String format(float value) {
            // Locale.ROOT keeps the decimal separator a dot whatever the system locale is. For
            // example, PROP_RADIUS at 0.0635 prints as "63.5 mm".
            return String.format(Locale.ROOT, "%." + decimals + "f%s", value * displayScale, unit);
        }
    }

    /** Density used for the motor as a solid cylinder, kg/m³. */
    public static final float MOTOR_DENSITY = 13_240f;
    /** The bell's share of the motor mass. */
    public static final float BELL_MASS_FRACTION = 0.36363637f;
    /** Blade material density, kg/m³. */
    public static final float BLADE_DENSITY = 1_200f;
    /** Effective blade thickness, metres. */
    public static final float BLADE_THICKNESS = 0.0013f;

    /**
     * Indexed by ordinal, but the file stores each value by key, so reordering the enum does not
     * break saved configs.
     */
    private static final float[] values = new float[Param.values().length];
    private static boolean loaded = false;
    private static int version = 0;

    static {
        // Defaults are in place before any load, so a missing or unreadable file leaves exactly
        // these values.
        for (Param p : Param.values()) values[p.ordinal()] = p.defaultValue;
    }

    private DroneBuild() {}

    public static float get(Param p) {
        ensureLoaded();
        return values[p.ordinal()];
    }

    /** Sets a value, snapped to the step and clamped to the range. Does not persist. */
    public static void set(Param p, float value) {
        ensureLoaded();
        values[p.ordinal()] = snap(p, value);
        // Bumped even when the snapped value equals the old one.
        version++;
    }

    /** Restores the defaults and persists. */
    public static void reset() {
        ensureLoaded();
        for (Param p : Param.values()) values[p.ordinal()] = p.defaultValue;
        version++;
        save();
    }

    /** Bumped on every change; lets a screen notice edits it did not make. */
    public static int getVersion() {
        ensureLoaded();
        return version;
    }

    /** Motor mass as a solid cylinder of the motor's width and height, kg. */
    public static float motorMass() {
        float radius = get(Param.MOTOR_WIDTH) * 0.5f;
        // With the defaults the radius is 0.0115 m, so the volume is π·0.0115²·0.006 ≈ 2.49e-6 m³,
        // giving 13240 · 2.49e-6 ≈ 0.033 kg (33 g).
        float volume = (float) Math.PI * radius * radius * get(Param.MOTOR_HEIGHT);
        return MOTOR_DENSITY * volume;
    }

    /** Mass of the motor's bell, kg. */
    public static float bellMass() {
        // With the defaults this is 0.3636 · 0.033 ≈ 0.012 kg.
        return BELL_MASS_FRACTION * motorMass();
    }

    /** Blade mass from the prop radius, blade width and blade thickness, kg. */
    public static float bladeMass() {
        // With the defaults the volume is 0.0635 · 0.015 · 0.0013 ≈ 1.24e-6 m³, giving ≈ 0.0015 kg
        // (1.5 g).
        float volume = get(Param.PROP_RADIUS) * get(Param.PROP_WIDTH) * BLADE_THICKNESS;
        return BLADE_DENSITY * volume;
    }

    /** Snaps to the nearest step, measured from the minimum. */
    private static float snap(Param p, float value) {
        // Counting steps from min keeps min itself reachable. For example, a PROP_RADIUS of 0.0637
        // gives (0.0637 - 0.025) / 0.0005 = 77.4, which rounds to 77, so the value becomes 0.0635.
        float steps = Math.round((value - p.min) / p.step);
        float snapped = p.min + steps * p.step;
        // Clamped after snapping because rounding up can land one step past max.
        return Math.max(p.min, Math.min(p.max, snapped));
    }

    private static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("fpvdrone-build.properties");
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a failed or missing read is not retried on every later call.
        loaded = true;
        Path path = configPath();
        // A missing file keeps the defaults. The file is only created by save().
        if (!Files.exists(path)) return;
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            props.load(in);
        } catch (IOException e) {
            FpvDroneMod.LOGGER.warn("[fpvdrone] could not read build config", e);
            // A read failure keeps the defaults for every parameter.
            return;
        }
        for (Param p : Param.values()) {
            try {
                // An absent key falls back to its default. Loaded values are clamped to the range
                // but not snapped to the step.
                float v = Float.parseFloat(props.getProperty(p.key, String.valueOf(p.defaultValue)).trim());
                values[p.ordinal()] = Math.max(p.min, Math.min(p.max, v));
            } catch (NumberFormatException ignored) {
                // An unparsable entry resets only that parameter.
                values[p.ordinal()] = p.defaultValue;
            }
        }
        // Lets screens that cached the old version notice that loaded values replaced the
        // defaults.
        version++;
    }

    public static void save() {
        // Loading first means a save made before any read does not overwrite the file's values
        // with defaults.
        ensureLoaded();
        Properties props = new Properties();
        for (Param p : Param.values()) {
            props.setProperty(p.key, String.valueOf(values[p.ordinal()]));
        }
        // Replaces the whole file. A write failure is only logged, and the in-memory values stay
        // as they are.
        try (OutputStream out = Files.newOutputStream(configPath())) {
            props.store(out, "FPV Drone build. SI units: kg for masses, m for lengths, rpm per volt for kv.");
        } catch (IOException e) {
            FpvDroneMod.LOGGER.warn("[fpvdrone] could not write build config", e);
        }
    }
}
