package com.galtaro.fpvdrone;

import java.util.Arrays;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The drone's flight model: a battery drives four DC motors, each spinning a propeller whose
 * thrust pushes along the body's up axis, against gravity and air drag.
 *
 * <p>SI units throughout, taken from {@link DroneBuild} and {@link PhysicsSettings}. The motors
 * share one throttle; a negative throttle (3D mode) reverses them. Each step is split into equal
 * sub-steps of at most a millisecond, and the stiff terms (motor speed, motor temperature, drag)
 * are integrated semi-implicitly, so a long frame stays stable.
 */
public final class AdvancedPhysicsCore {

    private static final int MOTORS = 4;
    private static final double GRAVITY = 9.81;
    private static final double VOLTS_PER_CELL = 4.0;
    /** Longest sub-step, seconds. */
    private static final double MAX_SUB_STEP = 0.001;
    /** Magnet flux density in the motor's air gap, tesla. */
    private static final double GAP_FLUX = 1.0;
    private static final double METRES_PER_FOOT = 0.3048;
    /** Blade section lift slope per radian (thin aerofoil). */
    private static final double LIFT_SLOPE = 2 * Math.PI;
    /** Blade section profile drag coefficient. */
    private static final double PROFILE_DRAG = 0.04;

    // Derived constants, rebuilt by refresh() when either settings version changes.
    private int buildVersion = -1, physicsVersion = -1;
    private double mass, batteryVolts, kv, kt, resistance, tempCoeff, heatCapacity, heatLoss, inertia;
    private double dragFactor, propRadius, inflowFactor, thrustFactor, profileFactor, pitchPerRadian;

    private final double[] omega = new double[MOTORS];
    /** Each motor's temperature above the ambient air, kelvin. */
    private final double[] heat = new double[MOTORS];
    private final Vector3f up = new Vector3f();
    // Outputs of prop(), signed like the motor speed.
    private double propThrust, propTorque;

    /** Throttle in [0, 1] at which the four motors' steady thrust carries the weight at rest. */
    public float getHoverThrottle() {
        refresh();
        double lo = 0, hi = batteryVolts * kv;
        prop(hi, 0);
        // Speed hi is the unloaded top speed at full battery voltage. If four props there still
        // fall short of the weight, no throttle can hover, so the answer is full throttle.
        if (MOTORS * propThrust < mass * GRAVITY) return 1f;
        // Hover thrust grows with motor speed, so bisect for the speed, then ask what voltage
        // holds it there: back-EMF plus the current the prop's torque draws through the winding.
        for (int i = 0; i < 60; i++) {
            double mid = 0.5 * (lo + hi);
            prop(mid, 0);
            if (MOTORS * propThrust < mass * GRAVITY) lo = mid; else hi = mid;
        }
        // After bisecting, hi sits at or just above the hovering speed, so the throttle errs
        // toward enough thrust.
        prop(hi, 0);
        // The current is the prop torque over kt, and its I·R drop adds to the back-EMF hi / kv.
        double volts = hi / kv + resistance * propTorque / kt;
        return (float) Math.min(1, Math.max(0, volts / batteryVolts));
    }

    /** Puts the motors at their steady speed for {@code throttle} at rest, at ambient temperature. */
    public void reset(float throttle) {
        refresh();
        // Only the magnitude sets the speed. The sign is applied when the motors are filled below.
        double volts = Math.abs(Math.max(-1, Math.min(1, throttle))) * batteryVolts;
        // Motor torque falls and prop torque rises with speed: bisect for where they meet.
        double lo = 0, hi = volts * kv;
        for (int i = 0; i < 60; i++) {
            double mid = 0.5 * (lo + hi);
            prop(mid, 0);
            if (kt * (volts - mid / kv) / resistance > propTorque) lo = mid; else hi = mid;
        }
        // lo is the highest speed where the motor still out-pulls the prop. A negative throttle
        // spins the motors backwards.
        Arrays.fill(omega, throttle < 0 ? -lo : lo);
        Arrays.fill(heat, 0);
    }

    /**
     * Advances the motors and {@code velocity} (m/s, updated in place) by {@code dt} seconds at
     * {@code throttle} in [-1, 1], with thrust along {@code orientation} applied to +Y.
     */
    public void step(float dt, float throttle, Quaternionf orientation, Vector3f velocity) {
        refresh();
        // This also rejects a NaN dt, which would otherwise give no sub-steps or NaN state.
        if (!(dt > 0)) return;
        orientation.transform(up.set(0, 1, 0));
        // For example, dt = 0.05 s gives 50 sub-steps of 1 ms, and dt = 0.0015 s gives 2 sub-steps
        // of 0.75 ms.
        int steps = (int) Math.ceil(dt / MAX_SUB_STEP);
        double h = (double) dt / steps;
        double volts = Math.max(-1, Math.min(1, throttle)) * batteryVolts;
        // The velocity is worked in doubles across the sub-steps and written back to the floats
        // once at the end.
        double vx = velocity.x, vy = velocity.y, vz = velocity.z;
        for (int s = 0; s < steps; s++) {
            // The up axis is taken once per step, so a turn within dt does not redirect thrust
            // until the next call.
            double axial = vx * up.x + vy * up.y + vz * up.z;
            double thrust = 0;
            for (int m = 0; m < MOTORS; m++) {
                double w = omega[m];
                prop(w, axial);
                // Resistance rises linearly with the motor's temperature above ambient.
                double ohms = resistance * (1 + tempCoeff * heat[m]);
                // When the volts oppose the spin, as on a throttle reversal, the current goes
                // negative and the motor brakes.
                double amps = (volts - w / kv) / ohms;
                // Back-EMF and prop torque both brake harder as speed rises; dividing by that
                // stiffness too (backward Euler, linearised) keeps tiny rotors from oscillating.
                double stiffness = kt / (kv * ohms) + 2 * Math.abs(propTorque) / Math.max(Math.abs(w), 1);
                omega[m] = w + h * (kt * amps - propTorque) / (inertia + h * stiffness);
                // I²R heats the motor, its surface sheds heat to the air (implicit in the loss).
                heat[m] = (heatCapacity * heat[m] + h * amps * amps * ohms) / (heatCapacity + h * heatLoss);
                thrust += propThrust;
            }
            // Thrust is signed, so reversed motors accelerate the body along −up.
            double a = thrust / mass;
            vx += h * a * up.x;
            vy += h * (a * up.y - GRAVITY);
            vz += h * a * up.z;
            // Drag ½ρ·Cd·A·v² against the velocity, implicit in the speed.
            double damping = 1 + h * dragFactor * Math.sqrt(vx * vx + vy * vy + vz * vz) / mass;
            vx /= damping;
            vy /= damping;
            vz /= damping;
        }
        velocity.set((float) vx, (float) vy, (float) vz);
    }

    /**
     * One propeller's thrust and drag torque at motor speed {@code w} (rad/s) with the air
     * coming along the body's up axis at {@code axial} m/s, into {@link #propThrust} and
     * {@link #propTorque}.
     *
     * <p>Blade-element momentum theory for a blade of constant pitch, where every section meets
     * the air at the same inflow: inflow u = √(b² + 2k·V_tip·V_pitch) − b with
     * b = k·V_tip − V_climb / 2 and k = σ·a / 16. Thrust σ·a/4 · ρ·A · V_tip · (V_pitch − u)
     * falls to zero as the inflow reaches the pitch speed. Torque is the inflow power over the
     * speed plus the blades' profile drag.
     */
    private void prop(double w, double axial) {
        // The model works on the speed magnitude, and the outputs take the spin's sign back.
        double spin = Math.signum(w), speed = Math.abs(w);
        double tip = speed * propRadius, pitchSpeed = speed * pitchPerRadian;
        // The axial air is flipped with the spin, so climbing along the prop's own thrust
        // direction lowers b.
        double b = inflowFactor * tip - 0.5 * spin * axial;
        double c = 2 * inflowFactor * tip * pitchSpeed;
        double root = Math.sqrt(b * b + c);
        // Both forms are the same; each avoids cancelling on its own side of b = 0.
        double inflow = b > 0 ? c / (root + b) : root - b;
        // When the inflow passes the pitch speed, slip turns negative and the prop pushes
        // backwards.
        double slip = thrustFactor * (pitchSpeed - inflow);
        propThrust = spin * slip * tip;
        propTorque = spin * (slip * inflow * propRadius + profileFactor * tip * tip);
    }

    /** Rebuilds the derived constants when the build or the physics settings changed. */
    private void refresh() {
        int bv = DroneBuild.getVersion(), pv = PhysicsSettings.getVersion();
        // The −1 start values make the first call build everything, provided no version is ever
        // −1.
        if (bv == buildVersion && pv == physicsVersion) return;
        buildVersion = bv;
        physicsVersion = pv;

        mass = DroneBuild.get(DroneBuild.Param.DRONE_MASS);
        // For example, 4 cells give 16 V.
        batteryVolts = VOLTS_PER_CELL * DroneBuild.get(DroneBuild.Param.BATTERY_CELLS);
        // kV in rpm/V to rad/s/V; in SI units the torque constant is its inverse, and equals
        // the back-EMF constant.
        kv = DroneBuild.get(DroneBuild.Param.MOTOR_KV) * 2 * Math.PI / 60;
        kt = 1 / kv;

        // Winding: a conductor as long as the motor is tall, in the gap at radius r, makes
        // B·height·r volts per rad/s, so the back-EMF constant needs kt / (B·height·r) conductors
        // in series, each with its share of end turn. Wire length times the wire's resistance per
        // foot gives the resistance at ambient temperature.
        double r = 0.5 * DroneBuild.get(DroneBuild.Param.MOTOR_WIDTH);
        double height = DroneBuild.get(DroneBuild.Param.MOTOR_HEIGHT);
        // Each conductor is the motor's height long plus half a radius of end turn.
        double wire = kt / (GAP_FLUX * height * r) * (height + 0.5 * r);
        double ohmsPerFoot = PhysicsSettings.get(PhysicsSettings.Param.RESISTANCE_PER_1000_FT) / 1000;
        // Dividing the length in metres by 0.3048 gives feet, which the per-foot resistance needs.
        resistance = wire / METRES_PER_FOOT * ohmsPerFoot;
        tempCoeff = PhysicsSettings.get(PhysicsSettings.Param.TEMP_COEFF);
        heatCapacity = DroneBuild.motorMass() * PhysicsSettings.get(PhysicsSettings.Param.SPECIFIC_HEAT);
        // The motor's outside as a cylinder: both ends plus the side.
        heatLoss = PhysicsSettings.get(PhysicsSettings.Param.HEAT_TRANSFER) * 2 * Math.PI * r * (r + height);

        // Rotor: the bell as a thin ring at the motor's radius, each blade as a rod from the hub.
        double blades = DroneBuild.get(DroneBuild.Param.BLADES);
        propRadius = DroneBuild.get(DroneBuild.Param.PROP_RADIUS);
        // A thin ring has inertia m·r², and a rod turning about one end has m·L²/3.
        inertia = DroneBuild.bellMass() * r * r + blades * DroneBuild.bladeMass() * propRadius * propRadius / 3;

        double rho = PhysicsSettings.get(PhysicsSettings.Param.AIR_DENSITY);
        double disc = Math.PI * propRadius * propRadius;
        // Solidity is the blade area over the disc area: blades·width·R / (π·R²).
        double solidity = blades * DroneBuild.get(DroneBuild.Param.PROP_WIDTH) / (Math.PI * propRadius);
        inflowFactor = solidity * LIFT_SLOPE / 16;
        thrustFactor = solidity * LIFT_SLOPE / 4 * rho * disc;
        profileFactor = solidity * PROFILE_DRAG / 8 * rho * disc * propRadius;
        // Pitch is the advance per revolution, so dividing by 2π gives the advance per radian.
        pitchPerRadian = DroneBuild.get(DroneBuild.Param.PROP_PITCH) / (2 * Math.PI);

        // Drag area: the cross-section of a sphere holding the drone's mass at its density.
        double volume = mass / PhysicsSettings.get(PhysicsSettings.Param.DRONE_DENSITY);
        // This is the radius of a sphere of that volume, from V = 4/3·π·r³.
        double sphere = Math.cbrt(3 * volume / (4 * Math.PI));
        double cd = PhysicsSettings.get(PhysicsSettings.Param.DRAG_COEFFICIENT);
        dragFactor = 0.5 * rho * cd * Math.PI * sphere * sphere;
    }
}
