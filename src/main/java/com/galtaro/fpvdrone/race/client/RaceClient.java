package com.galtaro.fpvdrone.race.client;

import com.galtaro.fpvdrone.race.RaceClientState;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

/**
 * Registers the client-side race presentation.
 * Holds no HUD logic itself; it wires up the components in this package and clears the
 * client state when the player leaves the world so nothing leaks into the next session.
 */
public final class RaceClient {

    private RaceClient() {
    }

    /**
     * Call once during client setup; each call adds another set of listeners, so the overlay and
     * pass would be registered twice.
     */
    public static void register() {
        RaceHud.register();
        RaceGizmos.register();
        // Reset the client race state on disconnect.
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(RaceClient::onLoggingOut);
    }

    /**
     * Clears all client race state so a stale race or build session from one server never appears
     * on the next.
     */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        RaceClientState.reset();
    }
}
