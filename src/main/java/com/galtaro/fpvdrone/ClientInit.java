package com.galtaro.fpvdrone;

import com.galtaro.fpvdrone.race.client.RaceClient;
import com.galtaro.fpvdrone.screen.FpvSettingsButton;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

/**
 * Client-only setup, called from the mod constructor on the client: registers the drone input,
 * camera and HUD, the head rendering, the race presentation and the settings button.
 */
public final class ClientInit {

    private ClientInit() {
    }

    public static void init() {
        DroneClientEvents.register();
        DroneHeadRender.register();
        RaceClient.register();
        FpvSettingsButton.register();
        // Leaving a world clears the drone state, as RaceClient does for the race state.
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> DroneState.reset());
    }
}
