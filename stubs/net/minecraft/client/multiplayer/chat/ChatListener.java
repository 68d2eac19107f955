// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;

import standin.Output;

/** Chat and the action-bar line above the hotbar, printed to the console as a player sees them. */
public class ChatListener {
    private Component overlay;
    private long overlayMillis;
    private String lastPrinted = "";

    /** Shows the text on the action bar; printed unless it is already showing. */
    public void handleOverlay(Component message) {
        boolean expired = overlay() == null;
        overlay = message;
        overlayMillis = System.currentTimeMillis();
        String text = message.getString();
        if (expired || !text.equals(lastPrinted)) {
            lastPrinted = text;
            Output.line("[action bar] " + text);
        }
    }

    public void handleSystemMessage(Component message) {
        Output.line("[chat] " + message.getString());
    }

    /** The action-bar text while it still shows (three seconds), else null. */
    public Component overlay() {
        return overlay != null && System.currentTimeMillis() - overlayMillis < 3000 ? overlay : null;
    }
}
