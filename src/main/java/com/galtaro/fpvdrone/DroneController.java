package com.galtaro.fpvdrone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import org.lwjgl.sdl.SDLGamepad;
import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLJoystick;
import org.lwjgl.sdl.SDLStdinc;

/**
 * SDL3 joystick reader for the drone. Auto-detects a connected controller (gamepad or RC-style
 * joystick) and reads the four flight inputs. SDL_UpdateJoysticks() is called once per client tick.
 *
 * A connected device is classified once: if SDL recognizes it as a gamepad it is read through the
 * gamepad API (standard mappings), otherwise it is read as a raw joystick. The raw path lets you bind
 * roll/pitch/yaw/throttle to whichever axis index and polarity matches your RC.
 */
public final class DroneController {

    /** The four RC flight inputs, in binding order (matches each axis's output variable). */
    public enum Axis {
        ROLL("roll"), PITCH("pitch"), YAW("yaw"), THROTTLE("throttle");

        public final String key;

        Axis(String key) {
            this.key = key;
        }
    }

    /**
     * Shaped stick values, updated in poll(): roll/pitch/yaw in [-1, 1] after the deadzone;
     * throttle in [0, 1], or [-1, 1] in 3D mode.
     */
    public static float roll, pitch, yaw, throttle;
    /** Raw (unshaped) stick values per axis, for debugging and settings display. */
    public static float rawRoll, rawPitch, rawYaw, rawThrottle;
    /**
     * Rotation rate command per axis in degrees per second, computed in poll() from the shaped
     * stick values via rateDegPerSec.
     */
    public static float rollDegPerSec, pitchDegPerSec, yawDegPerSec;

    /** Misc saved settings. */
    private static boolean showAxisValues = false;
    private static boolean showHeadDebug = false;
    /** 3D flight mode: throttle reads -1..+1 instead of 0..1. */
    private static boolean mode3d = false;

    /** Live per-axis debug state: current raw SDL value plus the min/max reached. */
    private static final short[] debugRaw = new short[4];
    private static final short[] debugMin = new short[4];
    private static final short[] debugMax = new short[4];
    private static int debugTicks;

    private static long handle = 0L;
    private static boolean isGamepad;
    private static String name = "";
    private static String connectedId = "";
    private static boolean virtual;
    private static int scanCooldown;
    private static boolean sdlReady;

    // Stick shaping and rate limits.
    private static float deadzone = 0.05f;
    public static final float RC_RATE_MIN = 0.01f;
    public static final float RC_RATE_MAX = 2.55f;
    public static final float SUPER_RATE_MIN = 0f;
    public static final float SUPER_RATE_MAX = 0.99f;
    public static final float EXPO_MIN = 0f;
    public static final float EXPO_MAX = 1f;

    private static final float DEFAULT_RC_RATE = 0.67f;
    private static final float DEFAULT_SUPER_RATE = 0.2f;
    private static final float DEFAULT_EXPO = 0.67f;

    // Per-axis rates (one set shared by all devices)
    private static final float[] rcRate = new float[Axis.values().length];
    private static final float[] superRate = new float[Axis.values().length];
    private static final float[] expo = new float[Axis.values().length];

    static {
        resetRates();
    }

    private static String selectedId = "";

    // Default bindings per device type, restored by resetBindings().
    // Gamepad: axis 0=leftX, 1=leftY, 2=rightX, 3=rightY (SDL). Left stick = throttle/yaw, right = pitch/roll.
    private static final int[] GP_AXIS_DEFAULT = {2, 3, 0, 1};
    private static final boolean[] GP_INVERT_DEFAULT = {false, true, false, true}; // right-Y (pitch) and left-Y (throttle) up = +
    // Raw/RC: roll = axis 0, pitch = axis 1, yaw = axis 3, throttle = axis 2.
    private static final int[] RAW_AXIS_DEFAULT = {0, 1, 3, 2};
    private static final boolean[] RAW_INVERT_DEFAULT = {false, true, false, false};

    // Active bindings (these are what get saved and applied).
    private static final int[] gpAxis = GP_AXIS_DEFAULT.clone();
    private static final boolean[] gpInvert = GP_INVERT_DEFAULT.clone();
    private static final int[] rawAxis = RAW_AXIS_DEFAULT.clone();
    private static final boolean[] rawInvert = RAW_INVERT_DEFAULT.clone();

    private static final int GAMEPAD_AXIS_COUNT = SDLGamepad.SDL_GAMEPAD_AXIS_COUNT;
    private static final String[] GP_AXIS_NAME_KEYS = new String[GAMEPAD_AXIS_COUNT];

    static {
        for (int i = 0; i < GAMEPAD_AXIS_COUNT; i++) {
            GP_AXIS_NAME_KEYS[i] = "fpvdrone.axis.gamepad." + i;
        }
    }

    private static final float CAPTURE_THRESHOLD = 0.5f;
    private static Axis captureTarget;
    private static Runnable captureDone;
    private static float[] captureBase;

    private static boolean configLoaded;

    private DroneController() {
    }

    public static boolean isConnected() {
        return handle != 0L;
    }

    public static String connectedName() {
        return name;
    }

    /** True while the connected device is the virtual on-screen joystick. */
    public static boolean isVirtual() {
        return virtual;
    }

    public static String connectedId() {
        return connectedId;
    }

    /** Stable id of the user-selected device, or "" for auto-detect (first usable device). */
    public static String selectedId() {
        ensureConfig();
        return selectedId;
    }

    /**
     * One entry per controller-shaped device SDL can see (gamepads plus RC-style raw joysticks
     * with flight axes), for the settings screen.
     */
    public record Device(String id, String name, boolean gamepad) {
    }

    public static List<Device> listDevices() {
        ensureConfig();
        List<Device> out = new ArrayList<>();
        if (!ensureSdl()) {
            return out;
        }
        VirtualJoystick.ensureAttached();
        SDLJoystick.SDL_UpdateJoysticks();
        IntBuffer ids = SDLJoystick.SDL_GetJoysticks();
        if (ids == null) {
            return out;
        }
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < ids.remaining(); i++) {
            // Reads are indexed from position() so the buffer's position is not advanced.
            int id = ids.get(ids.position() + i);
            boolean gp = SDLGamepad.SDL_IsGamepad(id);
            if (gp || hasFlightAxes(id)) {
                String key = deviceKey(id);
                // Devices that produce the same key (same VID:PID and name) appear only once,
                // because a saved selection could not tell them apart anyway.
                if (seen.add(key)) {
                    out.add(new Device(key, deviceName(id), gp));
                }
            }
        }
        // SDL allocated the id array; the caller frees it.
        SDLStdinc.SDL_free(ids);
        return out;
    }

    /** Select the controller to use ("" = auto-detect) and reconnect to it immediately. */
    public static void selectDevice(String id, Minecraft mc) {
        ensureConfig();
        selectedId = id == null ? "" : id;
        saveConfig();
        cancelCapture();
        disconnect();
        scanCooldown = 0;
        if (ensureSdl()) {
            scanAndConnect(mc);
        }
    }

    /** Mirrors scanAndConnect's acceptance test, so the picker never lists a device that would
     *  not actually connect. Opens the joystick briefly to count its axes. */
    private static boolean hasFlightAxes(int instanceId) {
        long j = SDLJoystick.SDL_OpenJoystick(instanceId);
        if (j == 0L) {
            return false;
        }
        // Four axes is the minimum needed for roll, pitch, yaw and throttle. This must stay in
        // step with the check in scanAndConnect.
        boolean ok = SDLJoystick.SDL_GetNumJoystickAxes(j) >= 4;
        SDLJoystick.SDL_CloseJoystick(j);
        return ok;
    }

    private static String deviceName(int instanceId) {
        String n = SDLJoystick.SDL_GetJoystickNameForID(instanceId);
        return n != null ? n : "Unknown controller";
    }

    /**
     * Identity for a device across reconnects (SDL instance ids are not stable): VID:PID plus the
     * device name. Saved selections are matched by this key, so keep the format stable.
     */
    private static String deviceKey(int instanceId) {
        // The mask keeps the value to 16 bits so %04x prints exactly four hex digits.
        int vid = SDLJoystick.SDL_GetJoystickVendorForID(instanceId) & 0xFFFF;
        int pid = SDLJoystick.SDL_GetJoystickProductForID(instanceId) & 0xFFFF;
        return String.format("%04x:%04x:%s", vid, pid, deviceName(instanceId));
    }

    /** Lazy config load on first use. */
    private static void ensureConfig() {
        if (!configLoaded) {
            loadConfig();
        }
    }

    private static boolean ensureSdl() {
        if (!sdlReady) {
            sdlReady = SDLInit.SDL_InitSubSystem(SDLInit.SDL_INIT_JOYSTICK | SDLInit.SDL_INIT_GAMEPAD);
        }
        return sdlReady;
    }

    /** Call every client tick. Pumps SDL and handles (re)connection. */
    public static void tick(Minecraft mc) {
        ensureConfig(); // before the !sdlReady early return: the debug readout runs without sdl
        showDebugReadout(mc);
        if (!ensureSdl()) {
            return;
        }
        VirtualJoystick.tick();

        SDLJoystick.SDL_UpdateJoysticks();

        // Once connected, the device is checked for loss each tick and capture advances; no rescan
        // happens.
        if (handle != 0L) {
            boolean connected = isGamepad
                ? SDLGamepad.SDL_GamepadConnected(handle)
                : SDLJoystick.SDL_JoystickConnected(handle);
            if (!connected) {
                String lost = name;
                cancelCapture();
                disconnect();
                // The name is saved before disconnect() clears it, so the message can still show
                // it.
                notify(mc, "Controller disconnected: " + lost);
            } else if (captureTarget != null) {
                updateCapture();
            }
            return;
        }

        // Scanning runs only every 20 ticks while nothing is connected. Setting scanCooldown to 0,
        // as selectDevice does, makes the next tick scan at once.
        if (--scanCooldown > 0) {
            return;
        }
        scanCooldown = 20;
        scanAndConnect(mc);
    }

    private static void scanAndConnect(Minecraft mc) {
        IntBuffer ids = SDLJoystick.SDL_GetJoysticks();
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.remaining(); i++) {
            int id = ids.get(ids.position() + i);
            // Honor the saved selection; "" = auto-detect the first usable device.
            String key = deviceKey(id);
            if (!selectedId.isEmpty() && !selectedId.equals(key)) {
                continue;
            }
            if (SDLGamepad.SDL_IsGamepad(id)) {
                long g = SDLGamepad.SDL_OpenGamepad(id);
                if (g == 0L) {
                    continue;
                }
                handle = g;
                isGamepad = true;
            } else {
                long j = SDLJoystick.SDL_OpenJoystick(id);
                if (j == 0L) {
                    continue;
                }
                if (SDLJoystick.SDL_GetNumJoystickAxes(j) < 4) {
                    SDLJoystick.SDL_CloseJoystick(j);
                    continue;
                }
                handle = j;
                isGamepad = false;
            }
            // A device is accepted by the first match that opens. Gamepads must open through the
            // gamepad API and raw joysticks need at least 4 axes; otherwise the loop moves on to
            // the next id.
            resetDebugRange(); // fresh controller: calibrate from its current positions
            name = deviceName(id);
            connectedId = key;
            virtual = VirtualJoystick.isInstance(id);
            notify(mc, "Controller connected: " + name + (isGamepad ? " (gamepad)" : " (RC/raw)"));
            SDLStdinc.SDL_free(ids);
            return;
        }
        SDLStdinc.SDL_free(ids);
    }

    private static void disconnect() {
        if (handle != 0L) {
            if (isGamepad) {
                SDLGamepad.SDL_CloseGamepad(handle);
            } else {
                SDLJoystick.SDL_CloseJoystick(handle);
            }
        }
        handle = 0L;
        name = "";
        connectedId = "";
        virtual = false;
        // Zeroing the outputs means a lost controller leaves no stick or throttle command stuck.
        throttle = yaw = pitch = roll = 0f;
        yawDegPerSec = pitchDegPerSec = rollDegPerSec = 0f;
        rawThrottle = rawYaw = rawPitch = rawRoll = 0f;
        resetDebugRange();
        scanCooldown = 20;
    }

    /**
     * Shared debug readout for both the axis test (controller live values) and the head debug
     * text: both show via the overlay every 4th tick (~5/sec), one line joined by a separator
     * when both are on.
     */
    private static void showDebugReadout(Minecraft mc) {
        boolean axes = showAxisValues && DroneState.active && handle != 0L;
        if (!axes && !showHeadDebug) {
            return;
        }
        // The counter only advances while some readout is enabled, and the overlay updates on
        // every 4th such tick.
        if (++debugTicks % 4 != 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (axes) {
            text.append(debugText());
        }
        if (showHeadDebug) {
            if (text.length() > 0) text.append("  ||  ");
            text.append(DroneDebug.screenText());
        }
        notify(mc, text.toString());
    }

    private static void notify(Minecraft mc, String msg) {
        // The overlay is only shown while a player exists; before that, messages are dropped.
        if (mc.player != null) {
            mc.gui.chatListener().handleOverlay(Component.literal("[FPV] " + msg));
        }
    }

    /**
     * Reads the bound axes and recomputes the shaped, rate-scaled command outputs. Returns false if
     * no controller is connected, in which case stick values are left at 0.
     */
    public static boolean poll() {
        if (handle == 0L) {
            return false;
        }
        // Min/max tracking runs only while the axis readout is on, so the range reflects movement
        // since it was enabled.
        if (showAxisValues) {
            recordDebugValues();
        }
        rawRoll = read(Axis.ROLL);
        rawPitch = read(Axis.PITCH);
        rawYaw = read(Axis.YAW);
        rawThrottle = read(Axis.THROTTLE);
        roll = shape(rawRoll);
        pitch = shape(rawPitch);
        yaw = shape(rawYaw);
        rollDegPerSec = rateDegPerSec(Axis.ROLL, roll);
        pitchDegPerSec = rateDegPerSec(Axis.PITCH, pitch);
        yawDegPerSec = rateDegPerSec(Axis.YAW, yaw);
        throttle = mode3d
                ? Math.max(-1f, Math.min(1f, rawThrottle))
                : Math.max(0f, Math.min(1f, (rawThrottle + 1f) * 0.5f));
        return true;
    }

    private static float read(Axis a) {
        int i = a.ordinal();
        return isGamepad ? gamepadAxis(gpAxis[i], gpInvert[i]) : rawAxis(rawAxis[i], rawInvert[i]);
    }

    private static float gamepadAxis(int axis, boolean invert) {
        float v = norm(SDLGamepad.SDL_GetGamepadAxis(handle, axis));
        return invert ? -v : v;
    }

    private static float rawAxis(int index, boolean invert) {
        // Indices loaded from the config are not range-checked, so an out-of-range raw axis index
        // reads as 0 rather than being passed to SDL.
        if (index < 0 || index >= SDLJoystick.SDL_GetNumJoystickAxes(handle)) {
            return 0f;
        }
        float v = norm(SDLJoystick.SDL_GetJoystickAxis(handle, index));
        return invert ? -v : v;
    }

    private static short sdlValue(Axis a) {
        int i = a.ordinal();
        if (isGamepad) {
            return SDLGamepad.SDL_GetGamepadAxis(handle, gpAxis[i]);
        } else {
            int index = rawAxis[i];
            if (index >= 0 && index < SDLJoystick.SDL_GetNumJoystickAxes(handle)) {
                return SDLJoystick.SDL_GetJoystickAxis(handle, index);
            }
            return 0;
        }
    }

    private static void recordDebugValues() {
        for (Axis a : Axis.values()) {
            int i = a.ordinal();
            short v = sdlValue(a);
            debugRaw[i] = v;
            if (v < debugMin[i]) {
                debugMin[i] = v;
            }
            if (v > debugMax[i]) {
                debugMax[i] = v;
            }
        }
    }

    private static void resetDebugRange() {
        Arrays.fill(debugRaw, (short) 0);
        // Min starts at MAX_VALUE and max at MIN_VALUE so the first recorded sample sets both.
        // Until the first sample the readout shows these sentinel values.
        Arrays.fill(debugMin, Short.MAX_VALUE);
        Arrays.fill(debugMax, Short.MIN_VALUE);
    }

    /** "R raw [min..max]  P ...  Y ...  T ..." using the same R/P/Y/T labels as the axis bindings. */
    private static String debugText() {
        StringBuilder sb = new StringBuilder();
        String[] labels = {"R", "P", "Y", "T"};
        for (Axis a : Axis.values()) {
            int i = a.ordinal();
            if (i > 0) sb.append("  ");
            sb.append(String.format("%s %d [%d..%d]", labels[i], debugRaw[i], debugMin[i], debugMax[i]));
        }
        return sb.toString();
    }

    private static float norm(short raw) {
        // Dividing by 32767 rather than 32768 makes -32768 come out just under -1, so the clamp
        // keeps both ends at exactly ±1.
        return Math.max(-1f, Math.min(1f, raw / 32767f));
    }

    private static float shape(float v) {
        float a = Math.abs(v);
        if (a < deadzone) {
            return 0f;
        }
        // The range past the deadzone is rescaled so the output still reaches 1 at full stick.
        // With deadzone 0.05 and |v| = 0.525 this gives 0.475/0.95 = 0.5, keeping a smooth ramp
        // from 0 just outside the deadzone. A deadzone of 1 or more from the config would make
        // this divide by zero or go negative.
        a = (a - deadzone) / (1f - deadzone);
        return Math.copySign(Math.min(a, 1f), v);
    }

    /**
     * Betaflight-style rates for one axis: the shaped stick (as poll() computes it) mapped to an
     * angular speed in deg/s.
     *   expoCurve = s * |s| * |s| * expo + s * (1 - expo)      (expo 0 = linear, 1 = cubed)
     *   rcRate above 2 is boosted by 14.54 * (rcRate - 2)
     *   degPerSec = 200 * rcRate * expoCurve
     *   super-rate divides by (1 - superRate * |s|), clamped to [0.01, 1]; 0 disables it.
     */
    public static float rateDegPerSec(Axis axis, float stick) {
        int i = axis.ordinal();
        float abs = Math.abs(stick);
        // Expo blends a cubic and a linear term. With expo 0.67 and s = 0.5 the result is
        // 0.5*0.25*0.67 + 0.5*0.33 = 0.0838 + 0.165 = 0.249, so half stick gives about half the
        // linear value. At s = 1 both terms sum to 1 whatever the expo.
        float shaped = stick * abs * abs * expo[i] + stick * (1f - expo[i]);
        float rate = rcRate[i];
        if (rate > 2f) {
            // Above 2.0 the rate climbs steeply. With rcRate 2.55 the effective rate is 2.55 +
            // 14.54*0.55 = 10.55, so full stick with no expo or super-rate gives 200*10.55 = 2110
            // deg/s.
            rate += 14.54f * (rate - 2f); // rc-rate >= 2.0 boost
        }
        float degPerSec = 200f * rate * shaped;
        if (superRate[i] > 0f) {
            float d = 1f - superRate[i] * abs;
            // The divisor is clamped to [0.01, 1], so the factor stays between 1 and 100. With
            // superRate 0.2 at full stick the factor is 1/0.8 = 1.25. Since superRate is capped at
            // 0.99 and |s| <= 1, d never goes below 0.01 here.
            float factor = 1f / Math.max(1f / 100f, Math.min(1f, d));
            degPerSec *= factor;
        }
        return degPerSec;
    }

    public static float getRcRate(Axis a) {
        ensureConfig();
        return rcRate[a.ordinal()];
    }

    public static float getSuperRate(Axis a) {
        ensureConfig();
        return superRate[a.ordinal()];
    }

    public static float getExpo(Axis a) {
        ensureConfig();
        return expo[a.ordinal()];
    }

    public static void setRcRate(Axis a, float v) {
        ensureConfig();
        rcRate[a.ordinal()] = clamp(v, RC_RATE_MIN, RC_RATE_MAX);
    }

    public static void setSuperRate(Axis a, float v) {
        ensureConfig();
        superRate[a.ordinal()] = clamp(v, SUPER_RATE_MIN, SUPER_RATE_MAX);
    }

    public static void setExpo(Axis a, float v) {
        ensureConfig();
        expo[a.ordinal()] = clamp(v, EXPO_MIN, EXPO_MAX);
    }

    public static void resetRates() {
        Arrays.fill(rcRate, DEFAULT_RC_RATE);
        Arrays.fill(superRate, DEFAULT_SUPER_RATE);
        Arrays.fill(expo, DEFAULT_EXPO);
        // Before the config loads, nothing is saved, so the static initializer does not write the
        // file with defaults.
        if (configLoaded) {
            saveConfig();
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Human-readable name of the input currently bound to an axis (for the settings screen). */
    public static Component bindingName(Axis a) {
        ensureConfig();
        int i = a.ordinal();
        if (isGamepad) {
            int ax = gpAxis[i];
            // Only gamepad ids 0..5 have translated names. Any other id loaded from the config
            // falls back to the generic raw-axis label.
            if (ax >= 0 && ax < GAMEPAD_AXIS_COUNT) {
                return Component.translatable(GP_AXIS_NAME_KEYS[ax]);
            }
            return Component.translatable("fpvdrone.axis.raw", ax);
        }
        return Component.translatable("fpvdrone.axis.raw", rawAxis[i]);
    }

    public static boolean isInverted(Axis a) {
        ensureConfig();
        return isGamepad ? gpInvert[a.ordinal()] : rawInvert[a.ordinal()];
    }

    /**
     * Bindings belong to the current device type. With no device connected, isGamepad keeps its
     * last value, or false, so the raw set is changed.
     */
    public static void toggleInvert(Axis a) {
        int i = a.ordinal();
        if (isGamepad) {
            gpInvert[i] = !gpInvert[i];
        } else {
            rawInvert[i] = !rawInvert[i];
        }
        saveConfig();
    }

    /** Restores only the current device type's bindings (gamepad or raw) to their defaults. */
    public static void resetBindings() {
        cancelCapture();
        if (isGamepad) {
            System.arraycopy(GP_AXIS_DEFAULT, 0, gpAxis, 0, gpAxis.length);
            System.arraycopy(GP_INVERT_DEFAULT, 0, gpInvert, 0, gpInvert.length);
        } else {
            System.arraycopy(RAW_AXIS_DEFAULT, 0, rawAxis, 0, rawAxis.length);
            System.arraycopy(RAW_INVERT_DEFAULT, 0, rawInvert, 0, rawInvert.length);
        }
        saveConfig();
    }

    /**
     * Start "move the controller now" capture for one axis. onDone runs once an axis moves past
     * the threshold and the binding is saved. Returns false if no controller is connected.
     */
    public static boolean beginCapture(Axis target, Runnable onDone) {
        if (handle == 0L) {
            return false;
        }
        captureTarget = target;
        captureDone = onDone;
        captureBase = readAllAxes();
        return true;
    }

    public static void cancelCapture() {
        captureTarget = null;
        captureDone = null;
        captureBase = null;
    }

    public static Axis capturingAxis() {
        return captureTarget;
    }

    private static float[] readAllAxes() {
        int n = isGamepad ? GAMEPAD_AXIS_COUNT : SDLJoystick.SDL_GetNumJoystickAxes(handle);
        float[] v = new float[n];
        for (int i = 0; i < n; i++) {
            v[i] = isGamepad
                ? norm(SDLGamepad.SDL_GetGamepadAxis(handle, i))
                : norm(SDLJoystick.SDL_GetJoystickAxis(handle, i));
        }
        return v;
    }

    private static void updateCapture() {
        float[] now = readAllAxes();
        int best = -1;
        float bestDelta = 0f;
        // The gamepad path always reads 6 axes, but a raw joystick's axis count could differ from
        // when capture began. Only indices present in both samples are compared.
        int n = Math.min(now.length, captureBase.length);
        for (int i = 0; i < n; i++) {
            float d = now[i] - captureBase[i];
            // The strict > means that on a tie the lowest axis index wins, and an axis must move
            // by more than zero before it can be chosen.
            if (Math.abs(d) > Math.abs(bestDelta)) {
                best = i;
                bestDelta = d;
            }
        }
        // This needs a change of at least 0.5 from the baseline, a quarter of the full -1..+1
        // travel, so small stick noise or drift does not bind an axis.
        if (best < 0 || Math.abs(bestDelta) < CAPTURE_THRESHOLD) {
            return;
        }
        int i = captureTarget.ordinal();
        if (isGamepad) {
            gpAxis[i] = best;
            // Moving the stick in the negative direction marks the binding inverted, so the
            // direction the user pushed during capture reads as positive.
            gpInvert[i] = bestDelta < 0;
        } else {
            rawAxis[i] = best;
            rawInvert[i] = bestDelta < 0;
        }
        // The callback is taken before cancelCapture() clears it. It runs last, after the binding
        // is saved, so it sees the new state and may start another capture.
        Runnable done = captureDone;
        cancelCapture();
        saveConfig();
        if (done != null) {
            done.run();
        }
    }

    public static boolean isShowAxisValues() {
        ensureConfig();
        return showAxisValues;
    }

    public static void setShowAxisValues(boolean value) {
        ensureConfig();
        showAxisValues = value;
        resetDebugRange(); // calibrate the min/max range from now on
        saveConfig();
    }

    public static boolean isShowHeadDebug() {
        ensureConfig();
        return showHeadDebug;
    }

    public static void setShowHeadDebug(boolean value) {
        ensureConfig();
        showHeadDebug = value;
        DroneDebug.setEnabled(value);
        saveConfig();
    }

    /** 3D flight mode: throttle reads -1..+1 instead of 0..1. */
    public static boolean isMode3d() {
        ensureConfig();
        return mode3d;
    }

    public static void setMode3d(boolean value) {
        ensureConfig();
        mode3d = value;
        saveConfig();
    }

    private static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("fpvdrone-controller.properties");
    }

    private static void loadConfig() {
        // This flag is set first so that the setters and saveConfig() called during load do not
        // trigger another load.
        configLoaded = true;
        Path path = configPath();
        Properties p = new Properties();
        if (Files.exists(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                p.load(in);
            } catch (IOException e) {
                FpvDroneMod.LOGGER.warn("[fpvdrone] could not read controller config", e);
            }
        }
        // Missing or unparsable keys keep the current in-memory value, which means the defaults on
        // first load. The deadzone is the only numeric setting not clamped here.
        deadzone = getF(p, "deadzone", deadzone);
        for (Axis a : Axis.values()) {
            int i = a.ordinal();
            rcRate[i] = clamp(getF(p, a.key + "_rc_rate", rcRate[i]), RC_RATE_MIN, RC_RATE_MAX);
            superRate[i] = clamp(getF(p, a.key + "_super_rate", superRate[i]), SUPER_RATE_MIN, SUPER_RATE_MAX);
            expo[i] = clamp(getF(p, a.key + "_expo", expo[i]), EXPO_MIN, EXPO_MAX);
        }
        selectedId = p.getProperty("selected_controller", "");
        showAxisValues = getB(p, "show_axis_values", showAxisValues);
        showHeadDebug = getB(p, "show_head_debug", showHeadDebug);
        DroneDebug.setEnabled(showHeadDebug || DroneDebug.isEnabled());
        mode3d = getB(p, "mode_3d", mode3d);
        for (Axis a : Axis.values()) {
            int i = a.ordinal();
            gpAxis[i] = getI(p, "gp_axis_" + a.key, gpAxis[i]);
            gpInvert[i] = getB(p, "gp_invert_" + a.key, gpInvert[i]);
            rawAxis[i] = getI(p, "raw_axis_" + a.key, rawAxis[i]);
            rawInvert[i] = getB(p, "raw_invert_" + a.key, rawInvert[i]);
        }
        // The file is written only when it did not exist, so a new file starts with the full set
        // of keys.
        if (!Files.exists(path)) {
            saveConfig();
        }
    }

    public static void saveConfig() {
        Properties p = new Properties();
        p.setProperty("deadzone", String.valueOf(deadzone));
        for (Axis a : Axis.values()) {
            int i = a.ordinal();
            p.setProperty(a.key + "_rc_rate", String.valueOf(rcRate[i]));
            p.setProperty(a.key + "_super_rate", String.valueOf(superRate[i]));
            p.setProperty(a.key + "_expo", String.valueOf(expo[i]));
        }
        p.setProperty("selected_controller", selectedId);
        p.setProperty("show_axis_values", String.valueOf(showAxisValues));
        p.setProperty("show_head_debug", String.valueOf(showHeadDebug));
        p.setProperty("mode_3d", String.valueOf(mode3d));
        for (Axis a : Axis.values()) {
            int i = a.ordinal();
            p.setProperty("gp_axis_" + a.key, String.valueOf(gpAxis[i]));
            p.setProperty("gp_invert_" + a.key, String.valueOf(gpInvert[i]));
            p.setProperty("raw_axis_" + a.key, String.valueOf(rawAxis[i]));
            p.setProperty("raw_invert_" + a.key, String.valueOf(rawInvert[i]));
        }
        // Every save rewrites the whole file from the in-memory state.
        try (OutputStream out = Files.newOutputStream(configPath())) {
            p.store(out, "FPV Drone controller config. selected_controller empty = auto-detect. gp_* applies to gamepads (SDL axis ids), raw_* to RC/joystick devices (axis index).");
        } catch (IOException e) {
            FpvDroneMod.LOGGER.warn("[fpvdrone] could not write controller config", e);
        }
    }

    private static float getF(Properties p, String k, float d) {
        try {
            return Float.parseFloat(p.getProperty(k, String.valueOf(d)).trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    private static int getI(Properties p, String k, int d) {
        try {
            return Integer.parseInt(p.getProperty(k, String.valueOf(d)).trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    private static boolean getB(Properties p, String k, boolean d) {
        // Any value other than a case-insensitive "true" reads as false rather than falling back
        // to the default.
        return Boolean.parseBoolean(p.getProperty(k, String.valueOf(d)).trim());
    }
}
