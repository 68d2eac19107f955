/*
 * Adds a stick overlay layer to Forge's layered HUD and attaches conditions that hide many vanilla
 * layers. Both are keyed to DroneState.active, so the overlay and those vanilla layers swap
 * together. render places one box in each bottom corner and hands each box two of the four hud
 * axis values. drawGimbal draws the crosshair, maps each clamped value to a pixel offset from the
 * center, and outlines a 7 by 7 square marker there.
 */
package com.galtaro.fpvdrone;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

/**
 * Dual-stick overlay: throttle/yaw on the bottom-left, pitch/roll on the bottom-right.
 * The marker is at the gimbal center when its axis reads 0, full deflection reaches the rim.
 *
 * <p>Added as a layer of the Forge layered draw, shown only while flying.
 */
public final class DroneHud {

    /**
     * Id of the overlay layer within the layered draw.
     */
    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("fpvdrone", "stick_overlay");

    /**
     * Side of each gimbal box, in GUI-scaled pixels.
     */
    private static final int BOX_SIZE = 56;
    private static final int MARGIN_X = 14;
    private static final int MARGIN_Y = 14;
    private static final int MARKER_SIZE = 5;

    /**
     * ARGB with alpha 0x99, so the lines are translucent white.
     */
    private static final int COLOR_CROSSHAIR = 0x99FFFFFF;
    private static final int COLOR_MARKER_BORDER = 0x99FFFFFF;

    private DroneHud() {
    }

    public static void register() {
        AddGuiOverlayLayersEvent.BUS.addListener(DroneHud::onAddLayers);
    }

    private static void onAddLayers(AddGuiOverlayLayersEvent event) {
        hideVanillaLayersWhileFlying(event.getLayeredDraw());
        // The overlay is drawn only while DroneState.active is true.
        event.getLayeredDraw().addWithCondition(LAYER_ID, DroneHud::render, () -> DroneState.active);
    }

    /**
     * While flying a drone, vanilla's hotbar, crosshair, status HUD, boss bars and other
     * layers are hidden via per-layer conditions.
     */
    private static void hideVanillaLayersWhileFlying(ForgeLayeredDraw draw) {
        // Each call names the parent stack first, then the layers inside it that get the
        // condition.
        hide(draw, ForgeLayeredDraw.PRE_SLEEP_STACK,
                ForgeLayeredDraw.CROSSHAIR,
                ForgeLayeredDraw.POTION_EFFECTS,
                ForgeLayeredDraw.BOSS_OVERLAY);
        hide(draw, ForgeLayeredDraw.HOTBAR_AND_DECOS,
                ForgeLayeredDraw.SPECTATOR_HOTBAR,
                ForgeLayeredDraw.ITEM_HOTBAR,
                ForgeLayeredDraw.HEALTH_BAR,
                ForgeLayeredDraw.VEHICLE_HEALTH,
                ForgeLayeredDraw.BACKGROUND,
                ForgeLayeredDraw.EXPERIENCE_LEVEL,
                ForgeLayeredDraw.CONTEXTUAL_INFO,
                ForgeLayeredDraw.SELECTED_ITEM_NAME,
                ForgeLayeredDraw.SPECTATOR_ACTION);
        hide(draw, ForgeLayeredDraw.POST_SLEEP_STACK,
                ForgeLayeredDraw.DEMO_OVERLAY,
                ForgeLayeredDraw.SCOREBOARD,
                ForgeLayeredDraw.HOTBAR_MESSAGE,
                ForgeLayeredDraw.TITLE_OVERLAY);
    }

    private static void hide(ForgeLayeredDraw draw, Identifier stack, Identifier... layers) {
        for (Identifier layer : layers) {
            // Each listed layer gets the negation of the overlay's condition, so it is hidden
            // exactly while the sticks are shown.
            draw.addConditionTo(stack, layer, () -> !DroneState.active);
        }
    }

    private static void render(GuiGraphicsExtractor gg, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        int scaledWidth = mc.getWindow().getGuiScaledWidth();
        int scaledHeight = mc.getWindow().getGuiScaledHeight();

        // Both boxes share this top edge; at a scaled height of 240 it is 240 - 14 - 56 = 170.
        int y0 = scaledHeight - MARGIN_Y - BOX_SIZE;

        int left0 = MARGIN_X;
        // Left box: yaw moves the marker sideways and throttle moves it vertically.
        drawGimbal(gg, left0, y0, DroneState.hudYaw, DroneState.hudThrottle);

        // Right box sits flush with the right margin; at a scaled width of 320 it starts at 320 -
        // 14 - 56 = 250.
        int left1 = scaledWidth - MARGIN_X - BOX_SIZE;
        drawGimbal(gg, left1, y0, DroneState.hudRoll, DroneState.hudPitch);
    }

    private static void drawGimbal(GuiGraphicsExtractor gg, int left, int top, float x, float y) {
        int right = left + BOX_SIZE;
        int bottom = top + BOX_SIZE;
        // For left = 14, right is 70 and cx is 42.
        int cx = (left + right) / 2;
        int cy = (top + bottom) / 2;

        gg.fill(left, cy, right, cy + 1, COLOR_CROSSHAIR);
        gg.fill(cx, top, cx + 1, bottom, COLOR_CROSSHAIR);

        int half = 3;
        // travel = 28 - 1 - 3 = 24; at a value of +1 the marker's right edge, cx + 24 + 4, lands
        // on the box's right rim.
        float travel = BOX_SIZE / 2f - 1 - half;

        int mx = cx + Math.round(clamp(x) * travel);
        // Subtracted because screen y grows downward, so positive throttle or pitch moves the
        // marker up.
        int my = cy - Math.round(clamp(y) * travel);

        int mLeft = mx - half;
        int mRight = mx + half + 1;
        int mTop = my - half;
        int mBottom = my + half + 1;

        // Top and bottom edges span the full width, while the side edges skip the corner rows so
        // no translucent pixel is filled twice.
        gg.fill(mLeft, mTop, mRight, mTop + 1, COLOR_MARKER_BORDER);
        gg.fill(mLeft, mBottom - 1, mRight, mBottom, COLOR_MARKER_BORDER);
        gg.fill(mLeft, mTop + 1, mLeft + 1, mBottom - 1, COLOR_MARKER_BORDER);
        gg.fill(mRight - 1, mTop + 1, mRight, mBottom - 1, COLOR_MARKER_BORDER);
    }

    private static float clamp(float v) {
        // Out-of-range input pins the marker at the rim.
        return Math.max(-1f, Math.min(1f, v));
    }
}
