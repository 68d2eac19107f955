package com.galtaro.fpvdrone.race.client;

import com.galtaro.fpvdrone.race.RaceClientState;
import com.galtaro.fpvdrone.race.RaceTime;
import com.galtaro.fpvdrone.race.net.GateBox;
import com.galtaro.fpvdrone.race.net.LeaderboardEntry;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;

/**
 * The race overlay:
 * <ul>
 *   <li>A compact live panel top-right: lap timer, last lap, gate progress, and the
 *       best lap times on the track with the player's own entry highlighted.</li>
 *   <li>A diamond marker with distance label at the next gate's screen position.</li>
 *   <li>Building feedback shows the gate count.</li>
 * </ul>
 */
final class RaceHud {

    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("fpvdrone", "race_hud");

    private static final int PANEL_WIDTH = 150;
    private static final int PANEL_MARGIN = 6;
    private static final int PAD = 4;
    private static final int LINE_HEIGHT = 10;

    private static final int COLOR_PANEL = 0x88000000;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0xFFAAAAAA;
    private static final int COLOR_TIMER = 0xFFFFD166;
    private static final int COLOR_SELF = 0xFF55FF55;
    private static final int COLOR_LEADER = 0xFFFFD166;

    private RaceHud() {
    }

    static void register() {
        AddGuiOverlayLayersEvent.BUS.addListener(RaceHud::onAddLayers);
    }

    private static void onAddLayers(AddGuiOverlayLayersEvent event) {
        // The overlay only draws while racing or building.
        event.getLayeredDraw().addWithCondition(LAYER_ID, RaceHud::render,
                () -> RaceClientState.racing || RaceClientState.buildMode);
    }

    private static void render(GuiGraphicsExtractor gg, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        if (RaceClientState.racing) {
            drawRacingPanel(gg, mc);
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            drawGateMarker(gg, mc, partialTick);
        } else if (RaceClientState.buildMode) {
            drawBuildPanel(gg, mc);
        }
    }

    private static void drawBuildPanel(GuiGraphicsExtractor gg, Minecraft mc) {
        int width = mc.getWindow().getGuiScaledWidth();
        int left = width - PANEL_WIDTH - PANEL_MARGIN;
        int top = PANEL_MARGIN;

        // Two text lines: 4*2 + 10*2 gives a 28-pixel-high panel.
        gg.fill(left, top, left + PANEL_WIDTH, top + PAD * 2 + LINE_HEIGHT * 2, COLOR_PANEL);
        text(gg, mc.font, "Building a track", left + PAD, top + PAD, COLOR_TIMER);
        text(gg, mc.font, RaceClientState.buildGates.size() + " gates added",
                left + PAD, top + PAD + LINE_HEIGHT, COLOR_TEXT);
    }

    private static void drawRacingPanel(GuiGraphicsExtractor gg, Minecraft mc) {
        Font font = mc.font;
        int width = mc.getWindow().getGuiScaledWidth();
        int left = width - PANEL_WIDTH - PANEL_MARGIN;
        int top = PANEL_MARGIN;

        List<LeaderboardEntry> board = RaceClientState.leaderboard;
        // Lines: name, lap, last, progress, then a header + one row per leaderboard entry.
        int lines = 4 + (board.isEmpty() ? 0 : 1 + board.size());
        // The extra 2 pixels match the gap added above the "Best laps" header.
        int height = PAD * 2 + LINE_HEIGHT * lines + 2;
        gg.fill(left, top, left + PANEL_WIDTH, top + height, COLOR_PANEL);

        int x = left + PAD;
        int y = top + PAD;
        text(gg, font, RaceClientState.trackName, x, y, COLOR_TEXT);
        y += LINE_HEIGHT;

        long start = RaceClientState.lapStartMillis;
        // A start of zero means no lap is running yet; the elapsed time uses the local wall clock.
        String lap = start == 0 ? "--:--.--" : RaceTime.format(System.currentTimeMillis() - start);
        text(gg, font, "Lap  " + lap, x, y, COLOR_TIMER);
        y += LINE_HEIGHT;

        int last = RaceClientState.lastLapMillis;
        // A negative last lap means no lap has been finished.
        text(gg, font, "Last " + (last < 0 ? "--:--.--" : RaceTime.format(last)), x, y, COLOR_DIM);
        y += LINE_HEIGHT;

        int total = RaceClientState.gates.size();
        String gateText = start == 0
                ? "Fly through gate 1 to start"
                : "Next gate " + (RaceClientState.nextGate + 1) + " / " + total;
        text(gg, font, gateText, x, y, COLOR_DIM);
        y += LINE_HEIGHT;

        if (!board.isEmpty()) {
            y += 2;
            text(gg, font, "Best laps", x, y, COLOR_DIM);
            y += LINE_HEIGHT;
            UUID self = mc.player.getUUID();
            for (int i = 0; i < board.size(); i++) {
                LeaderboardEntry e = board.get(i);
                // The player's own row is always green, even when it is first; otherwise the
                // leader is gold.
                int color = e.userId().equals(self) ? COLOR_SELF : (i == 0 ? COLOR_LEADER : COLOR_TEXT);
                String time = RaceTime.format(e.millis());
                String name = fit(font, e.name(),
                        PANEL_WIDTH - PAD * 2 - font.width(time) - 24);
                text(gg, font, (i + 1) + ". " + name, x, y, color);
                text(gg, font, time, left + PANEL_WIDTH - PAD - font.width(time), y, color);
                y += LINE_HEIGHT;
            }
        }
    }

    private static final int MARKER_RADIUS = 6;
    private static final int COLOR_MARKER = COLOR_TIMER;
    private static final int COLOR_MARKER_OUTLINE = 0xFF172028;

    /**
     * Draws a small diamond marker at the next gate's projected screen position, with the
     * distance label below it (or above it when it would run off the bottom of the screen).
     * Off-screen gates pin to the screen-edge margin. {@link RaceProjection} handles the math.
     */
    private static void drawGateMarker(GuiGraphicsExtractor gg, Minecraft mc, float partialTick) {
        GateBox gate = RaceClientState.getNextGateBox();
        if (gate == null) {
            return;
        }
        // The marker is skipped when the player is in a different dimension from the race.
        if (!RaceClientState.dimension.equals(mc.level.dimension().identifier().toString())) {
            return;
        }

        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        RaceProjection.Result r = RaceProjection.project(
                gate.centerX(), gate.centerY(), gate.centerZ(),
                partialTick, w, h, 20.0F);
        if (r == null) {
            return;
        }
        int x = Math.round(r.x());
        int y = Math.round(r.y());
        // Drawing a diamond one pixel larger first leaves a one-pixel dark outline around the gold
        // fill.
        drawDiamond(gg, x, y, MARKER_RADIUS + 1, COLOR_MARKER_OUTLINE);
        drawDiamond(gg, x, y, MARKER_RADIUS, COLOR_MARKER);

        String label = Math.round(r.distance()) + " m";
        Font font = mc.font;
        int labelX = x - font.width(label) / 2;
        int labelY = y + MARKER_RADIUS + PAD;
        // Moves the label above the marker if it would cross the bottom of the screen.
        if (labelY + font.lineHeight > h) {
            labelY = y - MARKER_RADIUS - PAD - font.lineHeight;
        }
        text(gg, font, label, labelX, labelY, COLOR_TEXT);
    }

    private static void drawDiamond(GuiGraphicsExtractor gg, int cx, int cy, int radius, int color) {
        // Filled diamond = rhombus (manhattan distance ≤ radius). One fill per horizontal
        // slice keeps it small and direct without needing a path / outline GUI primitive.
        for (int dy = -radius; dy <= radius; dy++) {
            int half = radius - Math.abs(dy);
            // The right edge is exclusive, hence +1; the slice is 2*half+1 pixels wide, so the
            // full diamond is 2*radius+1 pixels tall.
            gg.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /** Trims characters from the end of {@code s} until it fits within {@code maxWidth} pixels. */
    private static String fit(Font font, String s, int maxWidth) {
        // Always keeps at least one character, so the result may still be wider than maxWidth.
        while (s.length() > 1 && font.width(s) > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static void text(GuiGraphicsExtractor gg, Font font, String s, int x, int y, int color) {
        gg.text(font, Component.literal(s).getVisualOrderText(), x, y, color);
    }
}
