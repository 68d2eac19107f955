/*
 * Registers the /race command tree with Brigadier and implements its subcommands. setName works on
 * in-memory building state through RaceBuild. list, tp and delete first pass requireDatabase, then
 * query RaceRepository and report their outcome from callbacks given to RaceServer.then, not
 * through the return value. tp and spawn both move the player through teleportPlayer, which leaves
 * racing mode before teleporting. The TRACK_NAMES provider fills the tp and delete name arguments
 * from the same repository.
 */
package com.galtaro.fpvdrone.race;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.galtaro.fpvdrone.race.db.RaceRepository;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class RaceCommand {
    private RaceCommand() {
    }

    /**
     * Builds a single literal root, and a bare /race falls through to help.
     * StringArgumentType.string() accepts one word or a quoted string, so track names with spaces
     * must be typed in quotes.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> race = Commands.literal("race");
        race.executes(RaceCommand::help);

        // /race setName <name>
        // Must be in building mode.
        // Gives a name to the track that is currently being built.
        race.then(
            Commands.literal("setName")
                .then(Commands.argument("name", StringArgumentType.string())
                    .executes(RaceCommand::setName)
                )
        );

        // /race list
        // List the names of all race tracks on the server.
        race.then(
            Commands.literal("list")
                .executes(RaceCommand::list)
        );

        // /race tp <name>
        // Teleport to a race track, dimension included.
        race.then(
            Commands.literal("tp")
                .then(Commands.argument("name", StringArgumentType.string())
                    .suggests(TRACK_NAMES)
                    .executes(RaceCommand::teleport)
                )
        );

        // /race spawn
        // Teleport to the world spawn.
        race.then(
            Commands.literal("spawn")
                .executes(RaceCommand::spawn)
        );

        // /race delete <name>
        // Delete a track.
        // Operators only.
        race.then(
            Commands.literal("delete")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("name", StringArgumentType.string())
                    .suggests(TRACK_NAMES)
                    .executes(RaceCommand::delete))
        );

        // Nothing is live until this call; the subcommands above are attached only to the builder.
        dispatcher.register(race);
    }

    // /race
    private static int help(CommandContext<CommandSourceStack> context) {
        // Passing false keeps the help text out of the operator broadcast.
        context.getSource().sendSuccess(() -> Component.literal(
                "Manage race tracks with this command.\n" +
                        "/race setName <name> - Give a name to the track you are currently building.\n" +
                        "/race list - List the names of all race tracks.\n" +
                        "/race tp <name> - Teleport to a race track.\n" +
                        "/race spawn - Teleport to the world spawn.\n" +
                        "/race delete <name> - Delete a race track (operators only)."
        ), false);

        return 1;
    }

    // /race setName <name>
    private static int setName(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Throws for sources that are not players, such as the console, before any building state
        // is read.
        final ServerPlayer caller = context.getSource().getPlayerOrException();
        String callerId = RaceServer.getId(caller.getUUID());

        // The name is only accepted while the caller is in building mode, which RaceEvents starts
        // when a player places a target block.
        if (!RaceBuild.checkBuildingMode(callerId)) {
            throw new SimpleCommandExceptionType(Component.literal(
                    "You are not in track building mode.")).create();
        }

        String trackName = StringArgumentType.getString(context, "name");
        RaceBuild.setTrackName(callerId, trackName, caller);
        return 1;
    }

    // /race list
    private static int list(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Fails at once with the stored database error, before any query future is created.
        requireDatabase();

        // Captured before the asynchronous call so the callbacks can answer the same source.
        CommandSourceStack source = context.getSource();
        // Only sends a message to whoever ran the command
        RaceServer.then(RaceRepository.listTrackNames(), names -> {
            if (names.isEmpty()) {
                source.sendSuccess(() -> Component.literal(
                        "There are no race tracks yet."), false);
                return;
            }

            // With tracks a and b the reply reads "Race tracks (2): a, b".
            source.sendSuccess(() -> Component.literal(
                    "Race tracks (" + names.size() + "): " + String.join(", ", names)), false);
        }, error -> source.sendFailure(Component.literal("Unable to list the tracks. " + error.getMessage())));

        // Returns 1 as soon as the query is started; success or failure reaches the caller only
        // through the callbacks.
        return 1;
    }

    // /race delete <name>
    private static int delete(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        requireDatabase();

        String name = StringArgumentType.getString(context, "name");
        CommandSourceStack source = context.getSource();
        // Read now so the callback can name who deleted the track.
        String who = source.getTextName();

        // softDeleteTrackByName yields the deleted track, or null when no track has that name.
        RaceServer.then(RaceRepository.softDeleteTrackByName(name), track -> {
            if (track == null) {
                source.sendFailure(Component.literal(
                        "There is no race track named '" + name + "'. Use /race list to see them."));
                return;
            }

            // The track is passed on as a BlockKey of its dimension and start position, with a
            // reason naming the deleter.
            RaceNavigate.exitAllPlayersFromTrack(
                    new BlockKey(track.dimension, track.getStartPos()),
                    "The track was deleted by " + who);

            // Passing true also lets the deletion be reported to operators and the log.
            source.sendSuccess(() -> Component.literal(
                    "Track '" + track.name + "' was deleted."), true);
        }, error -> source.sendFailure(Component.literal("Unable to delete the track. " + error.getMessage())));

        return 1;
    }

    // /race tp <name>
    private static int teleport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The player is resolved before requireDatabase, so a console caller gets the not-a-player
        // error first.
        ServerPlayer player = context.getSource().getPlayerOrException();
        requireDatabase();

        String name = StringArgumentType.getString(context, "name");
        CommandSourceStack source = context.getSource();

        RaceServer.then(RaceRepository.getTrackByName(name), track -> {
            if (track == null) {
                source.sendFailure(Component.literal(
                        "There is no race track named '" + name + "'. Use /race list to see them."));
                return;
            }

            MinecraftServer server = source.getServer();
            ServerLevel destination = null;
            // Picks the first loaded level whose dimension string from RaceServer.dimensionOf
            // equals the stored one.
            for (ServerLevel level : server.getAllLevels()) {
                if (RaceServer.dimensionOf(level).equals(track.dimension)) {
                    destination = level;
                    break;
                }
            }

            // Still null when no loaded level matches, for example a dimension that no longer
            // exists.
            if (destination == null) {
                source.sendFailure(Component.literal("The dimension of track '" + track.name + "' ("
                        + track.dimension + ") is not available."));
                return;
            }

            // Lands centred on the block above the start block: a start at (10, 64, -3) gives
            // (10.5, 65.0, -2.5). The player's current yaw is kept.
            teleportPlayer(player, destination,
                    track.startPosX + 0.5, track.startPosY + 1.0, track.startPosZ + 0.5,
                    player.getYRot());

            RaceServer.success(player, "Teleported to track '" + track.name + "'.");
        }, error -> source.sendFailure(Component.literal("Unable to look up the track. " + error.getMessage())));

        return 1;
    }

    // /race spawn
    private static int spawn(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();

        RaceSpawn.Spawn spawn = RaceSpawn.get(context.getSource().getServer());
        // A null spawn is reported as a command error and nothing moves.
        if (spawn == null) {
            throw new SimpleCommandExceptionType(Component.literal(
                    "The world spawn's dimension is not available.")).create();
        }

        // Centred horizontally like tp, but Y is used as is and the spawn's own yaw replaces the
        // player's.
        teleportPlayer(player, spawn.level(),
                spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5,
                spawn.yaw());

        RaceServer.success(player, "Teleported to spawn.");
        return 1;
    }

    /**
     * Shared by tp and spawn so both leave racing mode the same way.
     */
    private static void teleportPlayer(ServerPlayer player, ServerLevel level, double x, double y, double z, float yaw) {
        // Teleporting will exit racing mode:
        RaceNavigate.exitRacingMode(RaceServer.getId(player.getUUID()), player, null);

        // Cross-dimension, or same-dimension; Minecraft handles both with this
        // relativeArgument of Set.of() makes it absolute; yaw and pitch are set absolutely
        player.teleportTo(level, x, y, z, Set.of(), yaw, player.getXRot(), true);
    }

    // Suggests the names of the tracks
    private static final SuggestionProvider<CommandSourceStack> TRACK_NAMES = (context, builder) -> {
        // This is a static field, so it is set during class initialisation, before register can
        // run. Without the database it returns empty suggestions instead of failing.
        if (!RaceServer.databaseReady) {
            return builder.buildFuture();
        }

        // Uses the same query as /race list; each name becomes one suggestion once the future
        // completes.
        return RaceRepository.listTrackNames().thenApply(names -> {
            for (String name : names) {
                builder.suggest(name);
            }
            return builder.build();
        });
    };

    /**
     * Shared guard for the database-backed subcommands. The message carries databaseError, which
     * RaceEvents fills in when opening the database fails.
     */
    private static void requireDatabase() throws CommandSyntaxException {
        if (!RaceServer.databaseReady) {
            throw new SimpleCommandExceptionType(Component.literal(
                    "Racing is unavailable because the race database could not be opened. " + RaceServer.databaseError)).create();
        }
    }
}
