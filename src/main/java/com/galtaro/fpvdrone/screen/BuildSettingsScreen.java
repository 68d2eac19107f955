/*
 * Builds a screen of sliders, one per drone build parameter, plus two disabled rows showing blade
 * and motor mass derived from the current build. Each slider writes its parameter to DroneBuild as
 * it moves and then refreshes the mass rows through a shared callback. DroneBuild.save runs when
 * the screen is removed, and the reset button clears the build and opens a fresh copy of this
 * screen so every slider is rebuilt from the reset values.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.DroneBuild;

import java.util.Locale;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * Build-tuning sliders. The derived mass rows are read-only.
 * Changes are applied live and saved when the screen closes.
 */
public class BuildSettingsScreen extends OptionsSubScreen {

    private static final Component TITLE = Component.translatable("fpvdrone.build.title");

    /**
     * Kept as fields so updateDerivedLabels can rewrite their text after any slider change.
     */
    private Button bladeMassLabel;
    private Button motorMassLabel;

    public BuildSettingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {
        bladeMassLabel = inactiveLabel();
        motorMassLabel = inactiveLabel();
        Button reset = Button.builder(Component.translatable("fpvdrone.build.reset"), b -> {
            DroneBuild.reset();
            minecraft.gui.setScreen(new BuildSettingsScreen(lastScreen, options));
        }).build();

        list.addSmall(slider(DroneBuild.Param.DRONE_MASS), slider(DroneBuild.Param.BATTERY_CELLS));
        list.addSmall(slider(DroneBuild.Param.MOTOR_KV), slider(DroneBuild.Param.BLADES));
        list.addSmall(slider(DroneBuild.Param.PROP_RADIUS), slider(DroneBuild.Param.PROP_PITCH));
        list.addSmall(slider(DroneBuild.Param.PROP_WIDTH), bladeMassLabel);
        list.addSmall(slider(DroneBuild.Param.MOTOR_WIDTH), slider(DroneBuild.Param.MOTOR_HEIGHT));
        list.addSmall(motorMassLabel, slider(DroneBuild.Param.CAMERA_ANGLE));
        list.addSmall(reset, null);
        // Fills the mass rows once here, since the labels start empty and no slider has moved yet.
        updateDerivedLabels();
    }

    private BuildSlider slider(DroneBuild.Param param) {
        return new BuildSlider(param, this::updateDerivedLabels);
    }

    /**
     * A disabled button with no action, used only as a read-only text row.
     */
    private static Button inactiveLabel() {
        Button label = Button.builder(Component.empty(), b -> {}).build();
        label.active = false;
        return label;
    }

    private void updateDerivedLabels() {
        if (bladeMassLabel != null) {
            bladeMassLabel.setMessage(Component.translatable(
                    "fpvdrone.build.blade_mass", grams(DroneBuild.bladeMass())));
        }
        if (motorMassLabel != null) {
            motorMassLabel.setMessage(Component.translatable(
                    "fpvdrone.build.motor_mass", grams(DroneBuild.motorMass())));
        }
    }

    /**
     * Converts kilograms to grams with one decimal, e.g. 0.0042 kg gives "4.2 g"; Locale.ROOT
     * keeps a dot as the decimal separator whatever the user's locale.
     */
    private static String grams(float kilograms) {
        return String.format(Locale.ROOT, "%.1f g", kilograms * 1000f);
    }

    @Override
    public void removed() {
        DroneBuild.save();
        super.removed();
    }

    /** Slider for one build parameter, mapped over its min..max range. */
    private static class BuildSlider extends AbstractSliderButton {
        private final DroneBuild.Param param;
        private final Runnable onChange;

        BuildSlider(DroneBuild.Param param, Runnable onChange) {
            // The starting position is the current value normalised to 0..1, e.g. a value of 3 on
            // a 1..6 range gives (3 - 1) / 5 = 0.4.
            super(0, 0, 150, 20, Component.empty(), (DroneBuild.get(param) - param.min) / (param.max - param.min));
            this.param = param;
            this.onChange = onChange;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Guards calls made before the constructor has assigned param.
            if (param == null) {
                return;
            }
            setMessage(Component.translatable(
                    "fpvdrone.build.slider",
                    Component.translatable("fpvdrone.build.param." + param.key),
                    param.format(DroneBuild.get(param))));
        }

        @Override
        protected void applyValue() {
            // Maps the 0..1 position back onto the parameter range, then re-reads the stored value
            // so the knob sits where DroneBuild actually holds it.
            DroneBuild.set(param, param.min + (float) value * (param.max - param.min));
            value = (DroneBuild.get(param) - param.min) / (param.max - param.min);
            onChange.run();
        }
    }
}
