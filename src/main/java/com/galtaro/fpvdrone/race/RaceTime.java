package com.galtaro.fpvdrone.race;

/** Formats an elapsed-millisecond count as {@code M:SS.CC} (clamped at zero for a negative input). */
public final class RaceTime {

    private RaceTime() {}

    public static String format(long millis) {
        if (millis < 0) millis = 0;
        long minutes = millis / 60000L;
        // Example: 125430 ms gives 2 minutes, 5 seconds and 43 centiseconds, formatted as
        // "2:05.43".
        long seconds = (millis / 1000L) % 60L;
        // Truncates instead of rounding, so 999 ms shows as .99.
        long centis = (millis % 1000L) / 10L; // two-decimal display
        return String.format("%d:%02d.%02d", minutes, seconds, centis);
    }
}
