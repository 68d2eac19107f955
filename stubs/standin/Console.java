// Part of the game stand-in (not Minecraft): the console lines that play the player's input.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Runs one console line at a time, a tick apart; see the README for the lines. Player lines act
 * as the local player; `as NAME LINE` acts as a joined player, and on a dedicated server commands run as the
 * console.
 */
public final class Console {
    private final Game game;

    public Console(Game game) {
        this.game = game;
    }

    /** Runs a line; a line that does not itself pass time is followed by one tick. */
    public void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        try {
            // Only leading space goes: a completion's text may end with one.
            run(line.stripLeading());
        } catch (RuntimeException | IOException e) {
            Output.line("[console] " + trimmed + ": " + e.getMessage());
        } catch (Exception e) {
            Output.line("[console] " + trimmed + ": " + e);
        }
        if (!trimmed.matches("(?i)(tick|key|press)\\b.*")) {
            game.runTicks(1);
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.strip().split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> game.runTicks(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "key" -> game.holdKeys(keys(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "press" -> {
                game.holdKeys(keys(w[1]), 1);
                game.runTicks(1);
            }
            case "mouse" -> game.mouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "as" -> act(player(w[1]), line.substring(line.indexOf(w[1]) + w[1].length()).stripLeading());
            case "join" -> game.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
            case "leave" -> game.leave(player(w[1]));
            case "rejoin" -> {
                game.leaveWorld();
                game.openWorld();
            }
            case "screen" -> {
                if (!w[1].equalsIgnoreCase("controls")) {
                    throw new IllegalArgumentException("the only screen to open is controls");
                }
                client().gui.setScreen(new ControlsScreen(null, client().options));
                printScreen();
            }
            case "click" -> {
                AbstractWidget widget = widget(line.substring(w[0].length()).trim(), false);
                if (widget instanceof Button button) {
                    button.press();
                }
                printScreen();
            }
            case "slide" -> {
                String text = line.strip().substring(w[0].length(), line.strip().lastIndexOf(' ')).trim();
                ((AbstractSliderButton) widget(text, true)).slideTo(Double.parseDouble(w[w.length - 1]));
                printScreen();
            }
            case "close" -> {
                Screen screen = client().gui.screen();
                if (screen != null) {
                    screen.onClose();
                }
                printScreen();
            }
            case "screenshot" -> {
                game.redraw();
                File file = new File(w[1]);
                ImageIO.write(client().gui.lastFrame(), "png", file);
                Output.line("[console] saved " + file.getAbsolutePath());
            }
            case "status" -> status();
            case "quit" -> {
                // Half a second for answers still on their way, such as the race database's.
                game.runTicks(10);
                game.quit();
            }
            default -> {
                ServerPlayer player = game.localPlayer();
                if (player == null && !line.startsWith("/") && !line.startsWith("complete")) {
                    throw new IllegalArgumentException("unknown line, or no local player for it");
                }
                act(player, line);
            }
        }
    }

    /** A line that acts as a player (null: the server console). */
    private void act(ServerPlayer player, String line) throws Exception {
        if (line.startsWith("/")) {
            game.command(player, line);
            return;
        }
        String[] w = line.strip().split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "complete" -> Output.line("[suggestions] " + String.join(", ",
                    game.complete(player, line.substring(w[0].length()).stripLeading())));
            case "hand" -> game.setHand(player, w[1].equalsIgnoreCase("stick") ? new ItemStack(Items.STICK) : ItemStack.EMPTY);
            case "place" -> {
                Block block = Blocks.byName(w[1]);
                if (block == null) {
                    throw new IllegalArgumentException("no block named " + w[1]);
                }
                game.place(player, block, pos(w, 2));
            }
            case "break" -> game.breakBlock(player, pos(w, 1));
            case "use" -> {
                Direction face = w.length > 4 ? Direction.byName(w[4]) : Direction.UP;
                if (face == null) {
                    throw new IllegalArgumentException("no face named " + w[4]);
                }
                game.use(player, pos(w, 1), face);
            }
            case "explode" -> game.explode(player.level(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "tp" -> game.teleport(player, Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), w.length > 4 ? dimension(w[4]) : null);
            case "kill" -> game.kill(player);
            case "respawn" -> game.respawn(player);
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = game.server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private Minecraft client() {
        if (game.client == null) {
            throw new IllegalStateException("a dedicated server has no client");
        }
        return game.client;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static ResourceKey<Level> dimension(String name) {
        String path = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
        return ResourceKey.create(Identifier.withDefaultNamespace(path));
    }

    private static final Map<String, Integer> KEYS = Map.of(
            "SPACE", 32, "SHIFT", 340, "LSHIFT", 340, "ESCAPE", 256,
            "RIGHT", 262, "LEFT", 263, "DOWN", 264, "UP", 265);

    /** GLFW key codes of "W" or "W+A": letters A to Z are 65 to 90. */
    static int[] keys(String names) {
        String[] parts = names.toUpperCase(Locale.ROOT).split("\\+");
        int[] codes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String k = parts[i];
            if (k.length() == 1 && k.charAt(0) >= 'A' && k.charAt(0) <= 'Z') {
                codes[i] = k.charAt(0);
            } else if (KEYS.containsKey(k)) {
                codes[i] = KEYS.get(k);
            } else {
                throw new IllegalArgumentException("no key named " + k);
            }
        }
        return codes;
    }

    private AbstractWidget widget(String text, boolean slider) {
        Screen screen = client().gui.screen();
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        for (AbstractWidget w : screen.shownWidgets()) {
            if (w.active && w.visible && (w instanceof AbstractSliderButton) == slider
                    && w.getMessage().getString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                return w;
            }
        }
        throw new IllegalArgumentException("no active " + (slider ? "slider" : "widget") + " shows \"" + text + "\"");
    }

    private void printScreen() {
        Screen screen = client().gui.screen();
        if (screen == null) {
            Output.line("[screen] none");
            return;
        }
        Output.line("[screen] " + screen.getTitle().getString());
        for (AbstractWidget w : screen.shownWidgets()) {
            Output.line("[widget] " + w.getMessage().getString() + (w.active ? "" : " (inactive)"));
        }
    }

    private void status() {
        List<String> out = new ArrayList<>();
        if (game.client == null || game.client.player == null) {
            for (ServerPlayer p : game.server.getPlayerList().getPlayers()) {
                out.add(String.format(Locale.ROOT, "[status] %s at %s in %s", p.getPlainTextName(), p.position(),
                        p.level().dimension().identifier()));
            }
            if (out.isEmpty()) {
                out.add("[status] no players");
            }
        } else {
            LocalPlayer p = game.client.player;
            Abilities a = p.getAbilities();
            out.add(String.format(Locale.ROOT, "[status] position %s box %.2f x %.2f flying %b mayfly %b dimension %s",
                    p.position(), p.getBbWidth(), p.getBbHeight(), a.flying, a.mayfly,
                    game.client.level.dimension().identifier()));
            game.client.waypoints.forEach((id, wp) -> out.add(String.format(Locale.ROOT,
                    "[status] waypoint %s at %s colour #%06X", id, wp.pos(), wp.color())));
            for (Gizmos.Cuboid c : Gizmos.lastFrame()) {
                out.add("[status] gizmo " + c.box());
            }
            for (Game.DrawnAvatar avatar : game.drawnAvatars()) {
                out.add("[status] avatar " + avatar.name() + " head at " + avatar.head() + " facing " + avatar.face());
            }
        }
        out.forEach(Output::line);
    }
}
