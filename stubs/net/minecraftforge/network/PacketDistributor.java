// Stand-in for Forge's networking, written from the mod's calls; not the real loader.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Where a packet goes: the server, every player, one player, or the players tracking an entity. */
public final class PacketDistributor<T> {
    public enum Kind { SERVER, ALL, PLAYER, TRACKING_ENTITY }

    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(Kind.SERVER);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(Kind.ALL);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(Kind.PLAYER);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(Kind.TRACKING_ENTITY);

    public record PacketTarget(Kind kind, Object arg) {
    }

    private final Kind kind;

    private PacketDistributor(Kind kind) {
        this.kind = kind;
    }

    public PacketTarget noArg() {
        return new PacketTarget(kind, null);
    }

    public PacketTarget with(T arg) {
        return new PacketTarget(kind, arg);
    }
}
