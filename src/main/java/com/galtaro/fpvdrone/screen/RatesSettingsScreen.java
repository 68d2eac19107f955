/*
 * Replaces the inherited option list with nine sliders that it places itself, an inactive label
 * showing each axis's full-stick rate, and a reset button. init builds the widgets and
 * layoutCustom places them for the current screen size. repositionElements reruns the layout on
 * resize. Each frame, extractRenderState draws the graph inside the bounds that layoutCustom
 * stored. Sliders write straight into DroneController and call updateInfo, so the label and graph
 * follow the live values, and the config is saved when the screen is removed.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.DroneController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * Rates configuration with a live response-curve graph. Each axis has three sliders: rate, super rate
 * and expo. The graph shows each axis's stick-to-rotation curve at once.
 */
public class RatesSettingsScreen extends OptionsSubScreen {
    private static final Component TITLE = Component.translatable("fpvdrone.rates.title");
    /**
     * The order sets the slider grouping: init adds three sliders per axis in this order, and
     * layoutCustom's i % 3 gaps rely on it.
     */
    private static final DroneController.Axis[] AXES = {
            DroneController.Axis.YAW, DroneController.Axis.PITCH, DroneController.Axis.ROLL};

    /**
     * ARGB curve colours chosen to match the red, green and blue ChatFormatting used for the axis
     * labels and slider text.
     */
    private static final int COLOR_YAW = 0xFFFF5555;
    private static final int COLOR_PITCH = 0xFF55FF55;
    private static final int COLOR_ROLL = 0xFF5555FF;
    private static final int COLOR_FRAME = 0x88FFFFFF;
    private static final int COLOR_GRID = 0x33FFFFFF;
    private static final int CURVE_THICKNESS = 2;
    /**
     * Pixels reserved above and below the custom widgets for the inherited title and footer.
     */
    private static final int HEADER = 36;
    private static final int FOOTER = 36;

    /**
     * Filled by init as rate, super and expo for each axis in AXES order.
     */
    private final List<RateSlider> sliders = new ArrayList<>();
    private Button infoLabel;
    private Button resetButton;
    /**
     * Graph bounds written by layoutCustom and read by drawGraph and drawCurve; they stay zero
     * until the first layout, so nothing is drawn before then.
     */
    private int graphX, graphY, graphW, graphH;

    public RatesSettingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {}

    @Override
    protected void init() {
        super.init();
        // Removes the list built by the superclass so it cannot overlap or capture input from the
        // custom widgets.
        if (list != null) removeWidget(list);
        // Cleared so that a repeated init does not keep sliders from an earlier build.
        sliders.clear();
        for (DroneController.Axis axis : AXES) {
            sliders.add(addRenderableWidget(new RateSlider(axis, "rate", DroneController.RC_RATE_MIN, DroneController.RC_RATE_MAX,
                    () -> DroneController.getRcRate(axis), v -> DroneController.setRcRate(axis, v), this::updateInfo)));
            sliders.add(addRenderableWidget(new RateSlider(axis, "super", DroneController.SUPER_RATE_MIN, DroneController.SUPER_RATE_MAX,
                    () -> DroneController.getSuperRate(axis), v -> DroneController.setSuperRate(axis, v), this::updateInfo)));
            sliders.add(addRenderableWidget(new RateSlider(axis, "expo", DroneController.EXPO_MIN, DroneController.EXPO_MAX,
                    () -> DroneController.getExpo(axis), v -> DroneController.setExpo(axis, v), this::updateInfo)));
        }
        // A button used as a read-only text box: it is inactive and does nothing on click, so it
        // only shows the full-stick rates.
        infoLabel = addRenderableWidget(Button.builder(Component.empty(), b -> {}).build());
        infoLabel.active = false;
        resetButton = addRenderableWidget(Button.builder(Component.translatable("fpvdrone.rates.reset"), b -> {
            DroneController.resetRates();
            // Reopening the screen rebuilds all nine sliders from the reset values.
            minecraft.gui.setScreen(new RatesSettingsScreen(lastScreen, options));
        }).build());
        // Layout must follow widget creation, because it positions the sliders, infoLabel and
        // resetButton.
        layoutCustom();
        updateInfo();
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // The custom layout runs after the superclass repositions its own parts.
        layoutCustom();
    }

    /**
     * Two columns: sliders on the left, the response graph with the info label and reset button on the
     * right, all kept between the header and footer zones.
     */
    private void layoutCustom() {
        // Skips layout if repositionElements runs before init has built the widgets.
        if (sliders.isEmpty() || infoLabel == null || resetButton == null) return;
        final int top = HEADER;
        final int avail = height - HEADER - FOOTER;
        final int half = width / 2;
        final int sliderW = Math.min(200, half - 30);
        final int sliderX = Math.max(10, (half - sliderW) / 2);
        // Slider height is the available space over nine rows after about 28px of spacing, kept
        // between 12 and 20. At 480×270: avail is 198, sliderW is 200, sliderX is 20 and sliderH
        // is (198-28)/9 = 18.
        final int sliderH = Math.max(12, Math.min(20, (avail - 28) / 9));
        int y = top;
        for (int i = 0; i < sliders.size(); i++) {
            RateSlider s = sliders.get(i);
            s.setX(sliderX);
            s.setY(y);
            s.setWidth(sliderW);
            s.setHeight(sliderH);
            y += sliderH + 2;
            if (i % 3 == 2) y += 6;   // a small gap between axes
        }
        // Graph on the right half, level with the first slider.
        final int rightX = half + 15;
        // At a width of 480, rightX is 255 and rightW is 210. graphH is min(210, 198-52) = 146,
        // leaving room below it for the label (4+20) and the reset button (4+20).
        final int rightW = Math.max(60, width - rightX - 15);
        graphX = rightX;
        graphY = top;
        graphW = rightW;
        graphH = Math.max(40, Math.min(rightW, avail - 52));
        final int labelY = graphY + graphH + 4;
        infoLabel.setX(rightX);
        infoLabel.setY(labelY);
        infoLabel.setWidth(rightW);
        infoLabel.setHeight(20);
        resetButton.setX(rightX);
        resetButton.setY(labelY + 24);
        resetButton.setWidth(rightW);
        resetButton.setHeight(20);
    }

    private void updateInfo() {
        // Skips the update if the label has not been created yet.
        if (infoLabel == null) return;
        infoLabel.setMessage(Component.translatable("fpvdrone.rates.full_stick",
                coloredRate(DroneController.Axis.YAW, ChatFormatting.RED),
                coloredRate(DroneController.Axis.PITCH, ChatFormatting.GREEN),
                coloredRate(DroneController.Axis.ROLL, ChatFormatting.BLUE)));
    }

    private static Component coloredRate(DroneController.Axis axis, ChatFormatting color) {
        // Shows the rate at full stick (1.0) as whole degrees per second, formatted with
        // Locale.ROOT.
        return Component.literal(String.format(Locale.ROOT, "%.0f", DroneController.rateDegPerSec(axis, 1f))).withStyle(color);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gg, mouseX, mouseY, partialTick);
        // The graph is drawn after the superclass so it sits above the background and widgets.
        drawGraph(gg);
    }

    private void drawGraph(GuiGraphicsExtractor gg) {
        // Skips drawing before layout has given the graph a positive size.
        if (graphW <= 0 || graphH <= 0) return;
        final int left = graphX, top = graphY, right = graphX + graphW, bottom = graphY + graphH;

        // Vertical scale: the highest full-stick rate of all axes, rounded up to a multiple of 100
        // (at least 100), so all curves share one scale.
        float maxDeg = 1f;
        for (DroneController.Axis a : AXES) maxDeg = Math.max(maxDeg, DroneController.rateDegPerSec(a, 1f));
        // One scale for all curves: the highest full-stick rate rounded up to a multiple of 100,
        // at least 100. For example, a 670 peak gives 700 and a 50 peak gives 100.
        float graphMax = Math.max(100f, (float) Math.ceil(maxDeg / 100f) * 100f);

        // Integer quarter positions; with graphH 146 the horizontal lines fall at 36, 73 and 109
        // below the top.
        for (int i = 1; i < 4; i++) {                  // quarter grid lines
            gg.fill(left, top + (graphH * i / 4), right, top + (graphH * i / 4) + 1, COLOR_GRID);
            gg.fill(left + (graphW * i / 4), top, left + (graphW * i / 4) + 1, bottom, COLOR_GRID);
        }
        gg.fill(left, top, right, top + 1, COLOR_FRAME);      // frame
        gg.fill(left, bottom - 1, right, bottom, COLOR_FRAME);
        gg.fill(left, top, left + 1, bottom, COLOR_FRAME);
        gg.fill(right - 1, top, right, bottom, COLOR_FRAME);

        drawCurve(gg, DroneController.Axis.YAW, COLOR_YAW, graphMax);
        drawCurve(gg, DroneController.Axis.PITCH, COLOR_PITCH, graphMax);
        drawCurve(gg, DroneController.Axis.ROLL, COLOR_ROLL, graphMax);
    }

    /** Plots one axis's response curve by filling a thick segment between the previous column's y and this one's. */
    private void drawCurve(GuiGraphicsExtractor gg, DroneController.Axis axis, int color, float graphMax) {
        final int bottom = graphY + graphH;
        int py = -1;
        for (int col = 0; col < graphW; col++) {
            // The stick runs from 0 at the left column to 1 at the right; the graphW > 1 check
            // avoids dividing by zero for a one-pixel-wide graph.
            float stick = graphW > 1 ? col / (float) (graphW - 1) : 0f;
            float deg = DroneController.rateDegPerSec(axis, stick);
            float t = Math.max(0f, Math.min(1f, deg / graphMax));
            // t = 0 maps to bottom - 1 and t = 1 maps to top, so rates above graphMax are clamped
            // to the top edge.
            int y = bottom - 1 - Math.round(t * (graphH - 1));
            int y0 = py < 0 ? y : Math.min(py, y);
            int y1 = py < 0 ? y : Math.max(py, y);
            // Each column fills from the previous y to the current y, so steep parts stay
            // connected. The line is extended CURVE_THICKNESS pixels downward and clipped at the
            // graph bottom.
            gg.fill(graphX + col, y0, graphX + col + 1, Math.min(bottom, y1 + CURVE_THICKNESS), color);
            py = y;
        }
    }

    @Override
    public void removed() {
        // Rates are saved when the screen is removed, not on each slider change.
        DroneController.saveConfig();
        super.removed();
    }

    private static class RateSlider extends AbstractSliderButton {
        private final DroneController.Axis axis;
        private final String param;   // "rate", "super", or "expo"
        private final float min;
        private final float max;
        private final Supplier<Float> getter;
        private final Consumer<Float> setter;
        private final Runnable onChange;

        RateSlider(DroneController.Axis axis, String param, float min, float max,
                   Supplier<Float> getter, Consumer<Float> setter, Runnable onChange) {
            // The start position normalises the getter's value into 0–1 using this slider's min
            // and max.
            super(0, 0, 150, 20, Component.empty(), (getter.get() - min) / (max - min));
            this.axis = axis;
            this.param = param;
            this.min = min;
            this.max = max;
            this.getter = getter;
            this.setter = setter;
            this.onChange = onChange;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Returns early while getter is still unset, since the message needs the current
            // value.
            if (getter == null) return;
            setMessage(Component.translatable("fpvdrone.rates.slider",
                            Component.translatable("fpvdrone.axis." + axis.key),
                            Component.translatable("fpvdrone.rates.param." + param),
                            String.format(Locale.ROOT, "%.2f", getter.get()))
                    .withStyle(axisColor(axis)));
        }

        @Override
        protected void applyValue() {
            float v = min + (float) this.value * (max - min);
            // Rounds to two decimals, matching the %.2f shown on the slider; for example, 0.7349
            // becomes 0.73.
            v = Math.round(v * 100) / 100f;
            setter.accept(v);
            // onChange is updateInfo, which refreshes the full-stick label; the graph reads the
            // new value on the next frame.
            onChange.run();
        }

        private static ChatFormatting axisColor(DroneController.Axis axis) {
            return switch (axis) {
                case YAW -> ChatFormatting.RED;
                case PITCH -> ChatFormatting.GREEN;
                // ROLL, and any other axis, falls through to blue.
                default -> ChatFormatting.BLUE;
            };
        }
    }
}
