// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

import standin.Output;

/** Who runs a command: a player, or the server console. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, null, 4);
    }

    /** In single player the local player is an operator; others only when joined as one. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player, player.isOperator() ? 4 : 0);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw CommandSyntaxException.of("A player is required to run this command here");
        }
        return player;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getPlainTextName();
    }

    /** Tells the source; with broadcastToOps the other operators read it too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        tell(text);
        // The game also checks the command-feedback and admin-logging game rules here, which this
        // stub lacks.
        if (broadcastToOps) {
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                if (op != player && op.isOperator()) {
                    op.sendSystemMessage(Component.literal("[" + getTextName() + ": " + text.getString() + "]")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
            if (player != null) {
                Output.line("[server log] [" + getTextName() + ": " + text.getString() + "]");
            }
        }
    }

    public void sendFailure(Component message) {
        // Flattens the message to plain text, dropping its own styles; the game keeps the message
        // and puts it under a red style.
        tell(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }

    private void tell(Component text) {
        if (player != null) {
            player.sendSystemMessage(text);
        } else {
            Output.line("[server] " + text.getString());
        }
    }
}
