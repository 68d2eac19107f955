// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.util;

import java.util.List;

/** Text ready to draw: runs of characters, each with its colour (null: the caller's colour). */
public record FormattedCharSequence(List<Run> runs) {
    public record Run(String text, Integer color) {
    }

    public String text() {
        StringBuilder sb = new StringBuilder();
        runs.forEach(r -> sb.append(r.text()));
        return sb.toString();
    }
}
