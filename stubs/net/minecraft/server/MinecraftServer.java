// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Tasks;

/**
 * The server: the overworld and the nether, the players, the commands, and the tasks that
 * {@link #execute} queues for the game loop's next server tick.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Tasks tasks = new Tasks();
    private Commands commands = new Commands();

    public MinecraftServer() {
        // Only the overworld and the nether exist here. The game also has the end.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER)) {
            Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
            levels.put(key, new ServerLevel(this, key, blocks));
        }
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Runs the task on the server thread at the next tick; safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (the game loop calls this each server tick). */
    public void runTasks() {
        tasks.run();
    }

    public Commands getCommands() {
        return commands;
    }

    /** Starts over with an empty command tree, as a server start does. */
    public void resetCommands() {
        commands = new Commands();
    }

    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.console(this);
    }
}
