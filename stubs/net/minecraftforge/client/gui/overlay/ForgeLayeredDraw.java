// Stand-in for Forge's HUD layers, written from the mod's calls; not the real loader.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The HUD: the game's layers in named stacks, each drawing a plain placeholder, then the layers
 * mods add. A layer draws while all of its conditions hold.
 */
public class ForgeLayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor gg, DeltaTracker deltaTracker);
    }

    public static final Identifier PRE_SLEEP_STACK = id("pre_sleep");
    public static final Identifier HOTBAR_AND_DECOS = id("hotbar_and_decorations");
    public static final Identifier POST_SLEEP_STACK = id("post_sleep");

    public static final Identifier CROSSHAIR = id("crosshair");
    public static final Identifier POTION_EFFECTS = id("potion_effects");
    public static final Identifier BOSS_OVERLAY = id("boss_overlay");
    public static final Identifier SPECTATOR_HOTBAR = id("spectator_hotbar");
    public static final Identifier ITEM_HOTBAR = id("item_hotbar");
    public static final Identifier HEALTH_BAR = id("health_bar");
    public static final Identifier VEHICLE_HEALTH = id("vehicle_health");
    public static final Identifier BACKGROUND = id("background");
    public static final Identifier EXPERIENCE_LEVEL = id("experience_level");
    public static final Identifier CONTEXTUAL_INFO = id("contextual_info");
    public static final Identifier SELECTED_ITEM_NAME = id("selected_item_name");
    public static final Identifier SPECTATOR_ACTION = id("spectator_action");
    public static final Identifier DEMO_OVERLAY = id("demo_overlay");
    public static final Identifier SCOREBOARD = id("scoreboard");
    public static final Identifier HOTBAR_MESSAGE = id("hotbar_message");
    public static final Identifier TITLE_OVERLAY = id("title_overlay");

    private static final class Entry {
        final Layer layer;
        final List<BooleanSupplier> conditions = new ArrayList<>();

        Entry(Layer layer) {
            this.layer = layer;
        }
    }

    private final Map<Identifier, Map<Identifier, Entry>> stacks = new LinkedHashMap<>();
    private final Map<Identifier, Entry> modLayers = new LinkedHashMap<>();

    public ForgeLayeredDraw() {
        add(PRE_SLEEP_STACK, CROSSHAIR, (gg, d) -> {
            int cx = gg.guiWidth() / 2;
            int cy = gg.guiHeight() / 2;
            gg.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
            gg.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
        });
        // Empty in this stub, where the game draws the active effect icons at the top right.
        add(PRE_SLEEP_STACK, POTION_EFFECTS, (gg, d) -> { });
        // Empty here, where the game draws the boss health bars.
        add(PRE_SLEEP_STACK, BOSS_OVERLAY, (gg, d) -> { });
        add(HOTBAR_AND_DECOS, SPECTATOR_HOTBAR, (gg, d) -> { });
        add(HOTBAR_AND_DECOS, ITEM_HOTBAR, (gg, d) -> {
            int cx = gg.guiWidth() / 2;
            gg.fill(cx - 91, gg.guiHeight() - 22, cx + 91, gg.guiHeight(), 0xFF8B8B8B);
        });
        // One fixed red bar whatever the health, where the game draws hearts that follow it.
        add(HOTBAR_AND_DECOS, HEALTH_BAR, (gg, d) -> {
            int cx = gg.guiWidth() / 2;
            gg.fill(cx - 91, gg.guiHeight() - 39, cx - 11, gg.guiHeight() - 30, 0xFFD03030);
        });
        // Empty here, where the game draws a ridden mount's hearts.
        add(HOTBAR_AND_DECOS, VEHICLE_HEALTH, (gg, d) -> { });
        add(HOTBAR_AND_DECOS, BACKGROUND, (gg, d) -> { });
        add(HOTBAR_AND_DECOS, EXPERIENCE_LEVEL, (gg, d) -> {
            int cx = gg.guiWidth() / 2;
            gg.fill(cx - 91, gg.guiHeight() - 27, cx + 91, gg.guiHeight() - 24, 0xFF80FF20);
        });
        add(HOTBAR_AND_DECOS, CONTEXTUAL_INFO, (gg, d) -> { });
        // Empty here, where the game shows the held item's name after a switch.
        add(HOTBAR_AND_DECOS, SELECTED_ITEM_NAME, (gg, d) -> { });
        add(HOTBAR_AND_DECOS, SPECTATOR_ACTION, (gg, d) -> { });
        // Empty here, where the game shows the demo's remaining time.
        add(POST_SLEEP_STACK, DEMO_OVERLAY, (gg, d) -> { });
        // Empty here, where the game draws the scoreboard sidebar.
        add(POST_SLEEP_STACK, SCOREBOARD, (gg, d) -> { });
        add(POST_SLEEP_STACK, HOTBAR_MESSAGE, (gg, d) -> {
            Minecraft mc = Minecraft.getInstance();
            Component overlay = mc.gui.chatListener().overlay();
            if (overlay != null) {
                gg.centeredText(mc.font, overlay, gg.guiWidth() / 2, gg.guiHeight() - 68, 0xFFFFFFFF);
            }
        });
        // Empty here, where the game draws titles and subtitles.
        add(POST_SLEEP_STACK, TITLE_OVERLAY, (gg, d) -> { });
    }

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    private void add(Identifier stack, Identifier layer, Layer draw) {
        stacks.computeIfAbsent(stack, k -> new LinkedHashMap<>()).put(layer, new Entry(draw));
    }

    /** Adds a mod layer, drawn after the game's layers while the condition holds. */
    public ForgeLayeredDraw addWithCondition(Identifier id, Layer layer, BooleanSupplier condition) {
        Entry entry = new Entry(layer);
        entry.conditions.add(condition);
        modLayers.put(id, entry);
        return this;
    }

    /** Adds a condition to a named layer of a named stack. */
    public ForgeLayeredDraw addConditionTo(Identifier stack, Identifier layer, BooleanSupplier condition) {
        Map<Identifier, Entry> layers = stacks.get(stack);
        if (layers == null || !layers.containsKey(layer)) {
            throw new IllegalArgumentException("No layer " + layer + " in stack " + stack);
        }
        layers.get(layer).conditions.add(condition);
        return this;
    }

    public void render(GuiGraphicsExtractor gg, DeltaTracker deltaTracker) {
        for (Map<Identifier, Entry> layers : stacks.values()) {
            layers.values().forEach(e -> draw(e, gg, deltaTracker));
        }
        modLayers.values().forEach(e -> draw(e, gg, deltaTracker));
    }

    private static void draw(Entry entry, GuiGraphicsExtractor gg, DeltaTracker deltaTracker) {
        for (BooleanSupplier condition : entry.conditions) {
            if (!condition.getAsBoolean()) {
                return;
            }
        }
        entry.layer.render(gg, deltaTracker);
    }
}
