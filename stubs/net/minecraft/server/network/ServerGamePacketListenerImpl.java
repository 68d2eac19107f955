// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A server player's connection. The local player's connection hands packets to the client; a
 * console-joined player has no client, so what reaches it is kept in {@link #received}.
 */
public class ServerGamePacketListenerImpl {
    private final Consumer<Object> client;
    /** Packets that reached a player with no client, in order. */
    public final List<Object> received = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(Consumer<Object> client) {
        this.client = client;
    }

    public boolean hasClient() {
        return client != null;
    }

    public void send(Packet<?> packet) {
        deliver(packet);
    }

    /** Hands a packet (already decoded) to the client, or keeps it when there is none. */
    public void deliver(Object packet) {
        if (client != null) {
            client.accept(packet);
        } else {
            received.add(packet);
        }
    }
}
