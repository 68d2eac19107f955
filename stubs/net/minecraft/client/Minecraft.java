// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.Tasks;

/** The client: its player and level, options, GUI and the work queued for its main thread. */
public class Minecraft {
    private static Minecraft instance;

    /** A waypoint on the locator bar. */
    public record Waypoint(Vec3i pos, int color) {
    }

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    /** The locator bar's waypoints, by id. */
    public final Map<UUID, Waypoint> waypoints = new LinkedHashMap<>();
    private final Window window = new Window(854, 480, 2);
    private final Tasks tasks = new Tasks();

    public Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Runs the work on the client's main thread at its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        tasks.run();
    }

    /** A game packet from the server. */
    public void handlePacket(Object packet) {
        if (packet instanceof ClientboundTrackedWaypointPacket p) {
            if (p.remove()) {
                waypoints.remove(p.id());
            } else {
                waypoints.put(p.id(), new Waypoint(p.pos(), p.icon().color.orElse(0xFFFFFF)));
            }
        }
    }
}
