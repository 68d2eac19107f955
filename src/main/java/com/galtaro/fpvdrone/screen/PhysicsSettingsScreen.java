/*
 * Edits seven physics parameters with sliders placed two per row, plus a reset button in the last
 * slot. Each slider maps its 0–1 position linearly onto the parameter's min–max range, writes the
 * result through PhysicsSettings.set, then reads the stored value back to place itself. Reset
 * restores the defaults and opens a fresh copy of this screen, so every slider is rebuilt from the
 * new values. Settings are saved when the screen is removed.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.PhysicsSettings;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class PhysicsSettingsScreen extends OptionsSubScreen {
    private static final Component TITLE = Component.translatable("fpvdrone.physics.title");

    public PhysicsSettingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {
        Button reset = Button.builder(Component.translatable("fpvdrone.physics.reset"), button -> {
            PhysicsSettings.reset();
            // Replacing the whole screen, instead of updating each slider, is what makes every
            // slider pick up the reset values.
            minecraft.gui.setScreen(new PhysicsSettingsScreen(lastScreen, options));
        }).build();

        list.addSmall(slider(PhysicsSettings.Param.AIR_DENSITY), slider(PhysicsSettings.Param.DRONE_DENSITY));
        list.addSmall(slider(PhysicsSettings.Param.DRAG_COEFFICIENT), slider(PhysicsSettings.Param.RESISTANCE_PER_1000_FT));
        list.addSmall(slider(PhysicsSettings.Param.TEMP_COEFF), slider(PhysicsSettings.Param.SPECIFIC_HEAT));
        list.addSmall(slider(PhysicsSettings.Param.HEAT_TRANSFER), reset);
    }

    private static PhysicsSlider slider(PhysicsSettings.Param param) {
        return new PhysicsSlider(param);
    }

    @Override
    public void removed() {
        PhysicsSettings.save();
        super.removed();
    }

    private static class PhysicsSlider extends AbstractSliderButton {
        private final PhysicsSettings.Param param;

        PhysicsSlider(PhysicsSettings.Param param) {
            // The start position is the normalised current value: with min 0, max 2 and value 0.5,
            // the slider starts at 0.25.
            super(0, 0, 150, 20, Component.empty(), (PhysicsSettings.get(param) - param.min) / (param.max - param.min));
            this.param = param;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Returns early while param is still unset, because the message needs param.key and
            // its formatter.
            if (param == null) {
                return;
            }
            setMessage(Component.translatable("fpvdrone.physics.slider",
                    Component.translatable("fpvdrone.physics.param." + param.key),
                    param.format(PhysicsSettings.get(param))));
        }

        @Override
        protected void applyValue() {
            PhysicsSettings.set(param, param.min + (float) this.value * (param.max - param.min));
            // Reading the stored value back re-aligns the knob with whatever PhysicsSettings.set
            // actually kept.
            this.value = (PhysicsSettings.get(param) - param.min) / (param.max - param.min);
        }
    }
}
