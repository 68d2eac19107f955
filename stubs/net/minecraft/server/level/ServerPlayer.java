// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** A player on the server, with the connection to its client. */
public class ServerPlayer extends Player {
    /** What the client of a player is told besides packets: messages, abilities and teleports. */
    public interface ClientLink {
        void systemMessage(Component message);

        void abilities(Abilities abilities);

        void teleported(ServerPlayer player);

        void health(float health);
    }

    private final MinecraftServer server;
    private final ClientLink link;
    private final boolean operator;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name, boolean operator,
                        ClientLink link, Consumer<Object> packets) {
        super(level, uuid, name);
        this.server = server;
        this.operator = operator;
        this.link = link;
        this.connection = new ServerGamePacketListenerImpl(packets);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isOperator() {
        return operator;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        link.systemMessage(message);
    }

    /** Sends the abilities to the player's client. */
    @Override
    public void onUpdateAbilities() {
        Abilities copy = new Abilities();
        copy.copyFrom(getAbilities());
        link.abilities(copy);
    }

    @Override
    public void setHealth(float health) {
        // This stub tells the client at once. The game sends health changes with the player's next
        // tick.
        super.setHealth(health);
        link.health(health);
    }

    /** Moves the player, within or across dimensions; the client follows. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yaw, float pitch, boolean resetCamera) {
        setLevel(level);
        setPos(relatives.contains(Relative.X) ? getX() + x : x,
                relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? getYRot() + yaw : yaw);
        setXRot(relatives.contains(Relative.X_ROT) ? getXRot() + pitch : pitch);
        yRotO = getYRot();
        xRotO = getXRot();
        link.teleported(this);
        return true;
    }
}
