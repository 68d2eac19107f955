// Part of the game stand-in (not Minecraft): the host that runs the mod, its world and its game loop.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.client.event.AddFramePassEvent;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderAvatarEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Loads the mod and runs the game: an integrated server, and a client unless dedicated, in one
 * thread, 20 ticks a second in real time with several frames a tick. Players act through the
 * methods here, which post Forge's events and then change the world as the game does.
 */
public final class Game {
    /**
     * Each tick is followed by exactly three frames, unlike the game, whose frame count per tick
     * varies with frame rate and frame limit.
     */
    public static final int FRAMES_PER_TICK = 3;
    public static final String LOCAL_NAME = "Player";
    private static final long FRAME_NANOS = 50_000_000L / FRAMES_PER_TICK;
    /** Degrees the view turns per unit of mouse movement. */
    private static final float MOUSE_DEGREES = 0.15F;

    public final MinecraftServer server;
    /** The client, or null on a dedicated server. */
    public final Minecraft client;
    private final FramePassManager framePasses = new FramePassManager();
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();
    private final List<DrawnAvatar> drawnAvatars = new ArrayList<>();
    private ServerPlayer local;
    private long nextFrame;
    private boolean running = true;

    private Game(boolean dedicated) {
        server = new MinecraftServer();
        client = dedicated ? null : new Minecraft();
    }

    /** Sets the game folder and side, constructs the mods, posts the loading events and opens the world. */
    public static Game start(Path gameDir, boolean dedicated) {
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Game game = new Game(dedicated);
        Host.server = game.server;
        Host.client = game.client;
        ModLoader.loadMods();
        if (game.client != null) {
            RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(game.client.options));
            AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(game.client.gui.layers()));
            AddFramePassEvent.BUS.post(new AddFramePassEvent(game.framePasses));
        }
        game.openWorld();
        return game;
    }

    public boolean running() {
        return running;
    }

    /** The server's copy of the local player, or null. */
    public ServerPlayer localPlayer() {
        return local;
    }

    // The world opening and closing

    /** Starts the server, registers the commands and, with a client, logs the local player in. */
    public void openWorld() {
        server.resetCommands();
        ServerStartingEvent.BUS.post(new ServerStartingEvent(server));
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        if (client != null) {
            loginLocal();
        }
    }

    /** The local player leaves the world: every player logs out and the server stops. */
    public void leaveWorld() {
        if (client != null) {
            ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            logout(p);
        }
        if (client != null) {
            client.gui.setScreen(null);
            client.player = null;
            client.level = null;
            client.waypoints.clear();
        }
        local = null;
        Host.localPlayer = null;
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(server));
    }

    public void quit() {
        if (running) {
            leaveWorld();
            running = false;
        }
    }

    private void loginLocal() {
        ServerLevel overworld = server.overworld();
        UUID id = offlineId(LOCAL_NAME);
        local = new ServerPlayer(server, overworld, id, LOCAL_NAME, true, localLink(), this::toClient);
        toSpawn(local);
        server.getPlayerList().add(local);
        Host.localPlayer = local;
        client.level = new ClientLevel(overworld.dimension(), overworld.blockMap());
        client.player = new LocalPlayer(client.level, id, LOCAL_NAME);
        client.player.setId(local.getId());
        client.level.addEntity(client.player);
        followTeleport(local);
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(local));
    }

    /** A second player joins, with no client of its own (an operator when {@code op}). */
    public ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), offlineId(name), name, op,
                joinedLink(name), null);
        toSpawn(player);
        server.getPlayerList().add(player);
        Output.line("[server] " + name + " joined the game");
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        logout(player);
        Output.line("[server] " + player.getPlainTextName() + " left the game");
    }

    private void logout(ServerPlayer player) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        if (client != null && client.level != null && player != local) {
            client.level.removeEntity(player.getId());
        }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void toSpawn(ServerPlayer player) {
        LevelData.RespawnData spawn = server.overworld().getRespawnData();
        player.teleportTo(server.getLevel(spawn.dimension()), spawn.pos().getX() + 0.5, spawn.pos().getY(),
                spawn.pos().getZ() + 0.5, Set.of(), spawn.yaw(), 0.0F, true);
    }

    /** What the local player's client is told. */
    private ServerPlayer.ClientLink localLink() {
        return new ServerPlayer.ClientLink() {
            @Override
            public void systemMessage(Component message) {
                client.gui.chatListener().handleSystemMessage(message);
            }

            @Override
            public void abilities(Abilities abilities) {
                client.execute(() -> {
                    if (client.player != null) {
                        client.player.getAbilities().copyFrom(abilities);
                    }
                });
            }

            @Override
            public void teleported(ServerPlayer player) {
                followTeleport(player);
            }

            @Override
            public void health(float health) {
                if (client.player != null) {
                    client.player.setHealth(health);
                }
            }
        };
    }

    private static ServerPlayer.ClientLink joinedLink(String name) {
        return new ServerPlayer.ClientLink() {
            @Override
            public void systemMessage(Component message) {
                Output.line("[to " + name + "] " + message.getString());
            }

            @Override
            public void abilities(Abilities abilities) {
            }

            @Override
            public void teleported(ServerPlayer player) {
            }

            @Override
            public void health(float health) {
            }
        };
    }

    private void toClient(Object packet) {
        client.execute(() -> client.handlePacket(packet));
    }

    /** The client follows a teleport of its player, into another dimension if need be. */
    private void followTeleport(ServerPlayer player) {
        LocalPlayer p = client.player;
        if (p == null) {
            return;
        }
        if (!client.level.dimension().equals(player.level().dimension())) {
            client.level = new ClientLevel(player.level().dimension(), player.level().blockMap());
            p.setLevel(client.level);
            client.level.addEntity(p);
        }
        p.setPos(player.getX(), player.getY(), player.getZ());
        p.setYRot(player.getYRot());
        p.setXRot(player.getXRot());
        p.yRotO = p.getYRot();
        p.xRotO = p.getXRot();
    }

    // The game loop

    /** Runs ticks in real time, each followed by its frames. */
    public void runTicks(int ticks) {
        for (int i = 0; i < ticks && running; i++) {
            tick();
            for (int f = 0; f < FRAMES_PER_TICK; f++) {
                frame(f / (float) FRAMES_PER_TICK);
                pace();
            }
        }
    }

    private void pace() {
        long now = System.nanoTime();
        if (nextFrame == 0 || now - nextFrame > 100_000_000L) {
            nextFrame = now;
        }
        nextFrame += FRAME_NANOS;
        long wait = nextFrame - now;
        if (wait > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void tick() {
        // Client and server take turns on one thread, client first, unlike the game, where the
        // integrated server ticks on a thread of its own.
        if (client != null) {
            clientTick();
        }
        serverTick();
        if (client != null) {
            showOtherPlayers();
        }
    }

    private void clientTick() {
        client.runTasks();
        TickEvent.ClientTickEvent.Pre.BUS.post(new TickEvent.ClientTickEvent.Pre());
        LocalPlayer p = client.player;
        if (p != null) {
            p.aiStep(client.options);
            for (Entity e : client.level.entitiesForRendering()) {
                if (e instanceof net.minecraft.world.entity.player.Player player) {
                    TickEvent.PlayerTickEvent.Post.BUS.post(new TickEvent.PlayerTickEvent.Post(player));
                }
            }
        }
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
        // The movement packet: the server's copy follows the local player.
        if (p != null && local != null && local.level().dimension().equals(client.level.dimension())) {
            local.setPos(p.getX(), p.getY(), p.getZ());
            local.setYRot(p.getYRot());
            local.setXRot(p.getXRot());
            local.setOnGround(p.onGround());
        }
    }

    private void serverTick() {
        server.runTasks();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p != local && p.isAlive() && !p.getAbilities().flying) {
                p.fall();
            }
            TickEvent.PlayerTickEvent.Post.BUS.post(new TickEvent.PlayerTickEvent.Post(p));
        }
    }

    /** The client shows every other player in its dimension, where the server has it. */
    private void showOtherPlayers() {
        if (client.level == null) {
            return;
        }
        Set<Integer> shown = new HashSet<>();
        // Every other player in the client's dimension is shown at any distance, unlike the game,
        // which sends the client only players within entity tracking range.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p == local || !p.level().dimension().equals(client.level.dimension())) {
                continue;
            }
            RemotePlayer copy = client.level.getEntity(p.getId()) instanceof RemotePlayer r ? r : null;
            if (copy == null) {
                copy = new RemotePlayer(client.level, p.getUUID(), p.getPlainTextName());
                copy.setId(p.getId());
                client.level.addEntity(copy);
            }
            copy.yRotO = copy.getYRot();
            copy.xRotO = copy.getXRot();
            copy.setPos(p.getX(), p.getY(), p.getZ());
            copy.setYRot(p.getYRot());
            copy.setXRot(p.getXRot());
            copy.setOnGround(p.onGround());
            copy.setHealth(p.getHealth());
            shown.add(p.getId());
        }
        for (Entity e : client.level.entitiesForRendering()) {
            if (e instanceof RemotePlayer && !shown.contains(e.getId())) {
                client.level.removeEntity(e.getId());
            }
        }
    }

    private void frame(float partialTick) {
        if (client == null) {
            return;
        }
        drawnAvatars.clear();
        if (client.player != null) {
            ViewportEvent.ComputeCameraAngles.BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick));
            for (Entity e : client.level.entitiesForRendering()) {
                if (e instanceof RemotePlayer other) {
                    renderAvatar(other, partialTick);
                }
            }
            framePasses.runFrame(new LevelRenderState());
        }
        Gizmos.endFrame();
        client.gui.render(DeltaTracker.of(partialTick));
    }

    private void renderAvatar(RemotePlayer player, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = player.getId();
        state.pose = player.getPose();
        state.bodyRot = player.getViewYRot(partialTick);
        state.yRot = 0.0F;
        state.xRot = player.getViewXRot(partialTick);
        state.boundingBoxHeight = player.getBbHeight();
        RenderAvatarEvent.Pre.BUS.post(new RenderAvatarEvent.Pre(state));
        drawnAvatars.add(new DrawnAvatar(player.getPlainTextName(), player.position(),
                avatarRenderer.render(state).pose()));
    }

    /** An avatar drawn in the last frame: where it stands and the model transform it was drawn with. */
    public record DrawnAvatar(String name, Vec3 position, Matrix4f pose) {
        /** Where the head's centre, the model point (0, -0.25, 0), is drawn in the world. */
        public Vec3 head() {
            Vector3f p = pose.transformPosition(new Vector3f(0.0F, -0.25F, 0.0F));
            return new Vec3(position.x + p.x, position.y + p.y, position.z + p.z);
        }

        /** The way the face, the model's -Z, points in the world. */
        public Vec3 face() {
            Vector3f d = pose.transformDirection(new Vector3f(0.0F, 0.0F, -1.0F)).normalize();
            return new Vec3(d.x, d.y, d.z);
        }
    }

    public List<DrawnAvatar> drawnAvatars() {
        return List.copyOf(drawnAvatars);
    }

    /** Draws a frame now, so that it shows what the last line changed. */
    public void redraw() {
        frame(0.0F);
    }

    // Input

    /** Holds the keys for some ticks (each press is a click on its bindings), then lets go. */
    public void holdKeys(int[] codes, int ticks) {
        for (int code : codes) {
            InputConstants.setHeld(code, true);
            KeyMapping.click(code);
        }
        runTicks(ticks);
        for (int code : codes) {
            InputConstants.setHeld(code, false);
            KeyMapping.release(code);
        }
    }

    /** Turns the local player's view as mouse movement does. */
    public void mouse(double dx, double dy) {
        LocalPlayer p = client.player;
        p.setYRot(p.getYRot() + (float) dx * MOUSE_DEGREES);
        p.setXRot(p.getXRot() + (float) dy * MOUSE_DEGREES);
    }

    // Player actions on the server

    public void setHand(ServerPlayer player, ItemStack stack) {
        player.setMainHandItem(stack);
        if (player == local && client.player != null) {
            client.player.setMainHandItem(stack);
        }
    }

    /** Places a block (a two-block one such as a door also takes the block above). */
    public void place(ServerPlayer player, Block block, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state);
        if (block.isTwoHigh()) {
            BlockPos above = pos.offset(0, 1, 0);
            level.setBlock(above, state);
            BlockEvent.EntityMultiPlaceEvent.BUS.post(new BlockEvent.EntityMultiPlaceEvent(level, List.of(pos, above), state, player));
        } else {
            BlockEvent.EntityPlaceEvent.BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player));
        }
    }

    public void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return;
        }
        // The block is removed after the post whatever listeners do, unlike Forge, where a
        // cancelled BreakEvent keeps the block in place.
        BlockEvent.BreakEvent.BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        level.setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /** A right-click on a block: once for each hand, main hand first, until one is cancelled. */
    public void use(ServerPlayer player, BlockPos pos, Direction face) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (PlayerInteractEvent.RightClickBlock.BUS.postCancellable(
                    new PlayerInteractEvent.RightClickBlock(player, hand, pos, face))) {
                return;
            }
        }
    }

    /** Removes every block within the radius, after telling the mods which. */
    public void explode(ServerLevel level, double x, double y, double z, double radius) {
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // Every non-air block inside the sphere goes, whatever it is made of, unlike
                    // Minecraft, whose explosions cast rays that block resistance weakens, so some
                    // blocks within the radius survive.
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !level.getBlockState(pos).isAir()) {
                        affected.add(pos);
                    }
                }
            }
        }
        ExplosionEvent.Detonate.BUS.post(new ExplosionEvent.Detonate(level, affected));
        for (BlockPos pos : affected) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState());
        }
        Output.line("[server] An explosion removed " + affected.size() + " blocks");
    }

    public void teleport(ServerPlayer player, double x, double y, double z, ResourceKey<Level> dimension) {
        ServerLevel level = dimension == null ? player.level() : server.getLevel(dimension);
        if (level == null) {
            throw new IllegalArgumentException("No such dimension");
        }
        player.teleportTo(level, x, y, z, Set.of(), player.getYRot(), player.getXRot(), true);
    }

    public void kill(ServerPlayer player) {
        player.setHealth(0.0F);
        Output.line("[server] " + player.getPlainTextName() + " died");
    }

    /**
     * The same ServerPlayer object comes back at full health, unlike the game, whose respawn
     * replaces the player with a new entity, so a reference kept from before the death stays valid
     * here but goes stale there.
     */
    public void respawn(ServerPlayer player) {
        player.setHealth(20.0F);
        toSpawn(player);
        PlayerEvent.PlayerRespawnEvent.BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** Runs a chat command as the player, or as the server console when player is null. */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(source(player), line);
    }

    /** The completions a player's chat box offers for the partly typed command. */
    public List<String> complete(ServerPlayer player, String text) throws Exception {
        String line = text.startsWith("/") ? text.substring(1) : text;
        return server.getCommands().getDispatcher().getCompletionSuggestions(line, source(player))
                .get(10, TimeUnit.SECONDS).getList();
    }

    private CommandSourceStack source(ServerPlayer player) {
        return player == null ? server.createCommandSourceStack() : CommandSourceStack.of(player);
    }
}
