// Part of the game stand-in (not Minecraft): the running server and client, for the stand-in's own classes.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The integrated (or dedicated) server, the client (null on a dedicated server) and the local player. */
public final class Host {
    public static volatile MinecraftServer server;
    public static volatile Minecraft client;
    /** The server's copy of the local player, or null. */
    public static volatile ServerPlayer localPlayer;

    private Host() {
    }
}
