package com.galtaro.fpvdrone.race;

import java.util.UUID;

public final class Ids {

    private Ids() {
    }

    /**
     * Generates a new UUID encoded as 32 hex chars.
     */
    public static String newId() {
        return toHex(UUID.randomUUID());
    }

    public static String toHex(UUID uuid) {
        // Gives 32 upper-case hex chars, the form fromHex reads back.
        return uuid.toString().replace("-", "").toUpperCase();
    }

    public static UUID fromHex(String hex) {
        // Accepts dashed or plain form; after removing dashes the first 16 chars are the high bits
        // and the rest the low bits.
        String h = hex.replace("-", "");
        return new UUID(Long.parseUnsignedLong(h.substring(0, 16), 16),
                Long.parseUnsignedLong(h.substring(16), 16));
    }

    /**
     * Sanitize a display name (keep only printable non-space ASCII except backslash, cap at 32 chars).
     */
    public static String sanitizeName(String value) {
        // Drops spaces, control and non-ASCII characters plus backslash, then truncates; the
        // result may be empty.
        String v = value.replaceAll("[^!-~]", "").replace("\\", "");
        if (v.length() > 32) {
            v = v.substring(0, 32);
        }
        return v;
    }

}
