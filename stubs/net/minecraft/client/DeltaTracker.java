// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client;

/** How far the current frame lies between two ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker of(float partialTick) {
        return runsNormally -> partialTick;
    }
}
