/*
 * Shows three on/off toggles for DroneController flags on an options sub-screen. Each button's
 * click handler flips its flag through the controller's getter and setter, then rebuilds its own
 * label from the new state. The labels come from static helpers that read the current flag and put
 * the standard on or off text into a translatable string.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.DroneController;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class OtherSettingsScreen extends OptionsSubScreen {
    private static final Component TITLE = Component.translatable("fpvdrone.other.title");
    /**
     * Each row holds a single button, so every toggle takes the full row width.
     */
    private static final int FULL_WIDTH = 310;

    public OtherSettingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {
        Button mode3d = Button.builder(mode3dLabel(), button -> {
            DroneController.setMode3d(!DroneController.isMode3d());
            // The label is rebuilt after the setter runs, so it shows the value just stored rather
            // than the previous one.
            button.setMessage(mode3dLabel());
        }).width(FULL_WIDTH).build();

        Button showAxisValues = Button.builder(showAxisValuesLabel(), button -> {
            DroneController.setShowAxisValues(!DroneController.isShowAxisValues());
            button.setMessage(showAxisValuesLabel());
        }).width(FULL_WIDTH).build();

        Button showHeadDebug = Button.builder(showHeadDebugLabel(), button -> {
            DroneController.setShowHeadDebug(!DroneController.isShowHeadDebug());
            button.setMessage(showHeadDebugLabel());
        }).width(FULL_WIDTH).build();

        // Passing null as the second widget leaves the right half of each small row empty.
        list.addSmall(mode3d, null);
        list.addSmall(showAxisValues, null);
        list.addSmall(showHeadDebug, null);
    }

    private static Component mode3dLabel() {
        return Component.translatable("fpvdrone.other.mode_3d",
                DroneController.isMode3d() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    private static Component showHeadDebugLabel() {
        return Component.translatable("fpvdrone.other.show_head_debug",
                DroneController.isShowHeadDebug() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    private static Component showAxisValuesLabel() {
        return Component.translatable("fpvdrone.other.show_axis_values",
                DroneController.isShowAxisValues() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }
}
