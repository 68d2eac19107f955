// Stand-in for Forge's networking, written from the mod's calls; not the real loader.
package net.minecraftforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import standin.Host;

/**
 * A mod's packet channel. Packets are numbered per direction in registration order; each one sent
 * is encoded with its codec into bytes, decoded again on the receiving side and handed to its
 * handler there.
 */
public class SimpleChannel {
    private record Registration<T>(Class<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
                                   BiConsumer<T, CustomPayloadEvent.Context> handler) {
    }

    private final List<Registration<?>> serverbound = new ArrayList<>();
    private final List<Registration<?>> clientbound = new ArrayList<>();

    SimpleChannel() {
    }

    public PlayBuilder play() {
        return new PlayBuilder();
    }

    public final class PlayBuilder {
        public PlayBuilder serverbound(Consumer<Registrar> packets) {
            packets.accept(new Registrar(serverbound));
            return this;
        }

        public PlayBuilder clientbound(Consumer<Registrar> packets) {
            packets.accept(new Registrar(clientbound));
            return this;
        }
    }

    public static final class Registrar {
        private final List<Registration<?>> list;

        private Registrar(List<Registration<?>> list) {
            this.list = list;
        }

        public <T> Registrar add(Class<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
                                 BiConsumer<T, CustomPayloadEvent.Context> handler) {
            list.add(new Registration<>(type, codec, handler));
            return this;
        }
    }

    public void send(Object packet, PacketDistributor.PacketTarget target) {
        if (target.kind() == PacketDistributor.Kind.SERVER) {
            if (Host.localPlayer == null) {
                throw new IllegalStateException("No client is connected to send " + packet + " to the server");
            }
            sendFromClient(Host.localPlayer, packet);
            return;
        }
        byte[] bytes = encode(clientbound, packet);
        MinecraftServer server = Host.server;
        List<ServerPlayer> players = new ArrayList<>();
        switch (target.kind()) {
            case PLAYER -> players.add((ServerPlayer) target.arg());
            case ALL -> players.addAll(server.getPlayerList().getPlayers());
            // Every other player in the entity's level gets the packet, at any distance, unlike
            // Forge, which sends only to players tracking the entity within range.
            default -> {
                Entity entity = (Entity) target.arg();
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p != entity && p.level() == entity.level()) {
                        players.add(p);
                    }
                }
            }
        }
        for (ServerPlayer player : players) {
            if (player.connection.hasClient()) {
                receive(clientbound, bytes, new CustomPayloadEvent.Context(null, Host.client::execute));
            } else {
                player.connection.received.add(decode(clientbound, bytes).packet);
            }
        }
    }

    /** A packet that the client of {@code sender} sent to the server. */
    public void sendFromClient(ServerPlayer sender, Object packet) {
        receive(serverbound, encode(serverbound, packet),
                new CustomPayloadEvent.Context(sender, sender.getServer()::execute));
    }

    private static byte[] encode(List<Registration<?>> registrations, Object packet) {
        for (int i = 0; i < registrations.size(); i++) {
            if (registrations.get(i).type() == packet.getClass()) {
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
                buf.writeVarInt(i);
                encodeAs(registrations.get(i), buf, packet);
                return buf.toByteArray();
            }
        }
        throw new IllegalArgumentException("Packet " + packet.getClass().getName() + " is not registered for that direction");
    }

    private static <T> void encodeAs(Registration<T> registration, RegistryFriendlyByteBuf buf, Object packet) {
        registration.codec().encode(buf, registration.type().cast(packet));
    }

    private record Decoded(Registration<?> registration, Object packet) {
    }

    private static Decoded decode(List<Registration<?>> registrations, byte[] bytes) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes);
        Registration<?> registration = registrations.get(buf.readVarInt());
        Object packet = registration.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Packet " + registration.type().getSimpleName() + " was larger than its codec read");
        }
        return new Decoded(registration, packet);
    }

    /**
     * The handler runs at once, inside send and on the sender's thread, unlike Forge, which runs
     * handlers on a network thread; only work passed to enqueueWork reaches the receiving side's
     * main thread.
     */
    private static void receive(List<Registration<?>> registrations, byte[] bytes, CustomPayloadEvent.Context context) {
        Decoded decoded = decode(registrations, bytes);
        handle(decoded.registration(), decoded.packet(), context);
    }

    private static <T> void handle(Registration<T> registration, Object packet, CustomPayloadEvent.Context context) {
        registration.handler().accept(registration.type().cast(packet), context);
    }
}
