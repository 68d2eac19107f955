/*
 * Lists an automatic choice and every detected controller as full-width rows, and selects one
 * through DroneController.selectDevice before reopening itself so the highlighting reflects the
 * new state. The auto row is green when no device id is selected, while a device row is green when
 * it is the currently connected one, which can differ from the selected id.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.DroneController;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Controller picker. */
public class ControllerSelectScreen extends OptionsSubScreen {

    private static final Component TITLE = Component.translatable("fpvdrone.controller.title");
    private static final int FULL_WIDTH = 310;

    public ControllerSelectScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {
        List<DroneController.Device> devices = DroneController.listDevices();
        String selected = DroneController.selectedId();
        String active = DroneController.connectedId();

        // Refresh just rebuilds the screen, which calls listDevices again.
        list.addSmall(row(Component.translatable("fpvdrone.controller.refresh"), b -> reopen()), null);

        MutableComponent auto = Component.translatable("fpvdrone.controller.auto");
        if (selected.isEmpty()) {
            auto.withStyle(ChatFormatting.GREEN);
        }
        // The empty id means automatic selection, matching the isEmpty check that colours this
        // row.
        list.addSmall(row(auto, b -> choose("")), null);

        // With no devices found, a disabled row says so and no device rows are added.
        if (devices.isEmpty()) {
            Button none = row(Component.translatable("fpvdrone.controller.none"), b -> {});
            none.active = false;
            list.addSmall(none, null);
            return;
        }
        for (DroneController.Device d : devices) {
            // Each label is the device name followed by a translated kind suffix, gamepad or raw.
            MutableComponent label = Component.literal(d.name())
                    .append(Component.translatable(d.gamepad()
                            ? "fpvdrone.controller.kind.gamepad"
                            : "fpvdrone.controller.kind.raw"));
            // Green = the controller actually driving the drone right now.
            if (d.id().equals(active)) {
                label.withStyle(ChatFormatting.GREEN);
            }
            list.addSmall(row(label, b -> choose(d.id())), null);
        }
    }

    private void choose(String id) {
        DroneController.selectDevice(id, minecraft);
        reopen();
    }

    private void reopen() {
        minecraft.gui.setScreen(new ControllerSelectScreen(lastScreen, options));
    }

    /**
     * Every row is a single full-width button; callers pair it with null to fill the row alone.
     */
    private static Button row(Component text, Button.OnPress onPress) {
        return Button.builder(text, onPress).width(FULL_WIDTH).build();
    }
}
