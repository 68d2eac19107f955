// Stand-in for Minecraft's input, written from the mod's calls; not the real game.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which keys are held, by GLFW key code (A = 65 ... Z = 90, space 32, arrows 262-265, left shift 340). */
public final class InputConstants {
    public enum Type { KEYBOARD, SCANCODE, MOUSE }

    public record Key(Type type, int getValue) {
    }

    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    /**
     * Answers from HELD; the game asks GLFW.
     */
    public static boolean isKeyDown(int code) {
        return HELD.contains(code);
    }

    /** The host's keyboard: a key went down or up. */
    public static void setHeld(int code, boolean down) {
        if (down) {
            HELD.add(code);
        } else {
            HELD.remove(code);
        }
    }
}
