/*
 * Lists a bind button and an invert button per controller axis, plus a reset, all disabled when no
 * controller is connected. Pressing a bind button asks DroneController to capture that axis, locks
 * the other controls, and reopens the screen when the capture callback fires while this screen is
 * still shown. Reset and cancel also reopen the screen so labels are rebuilt from current
 * bindings, and leaving the screen cancels any capture in progress.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.DroneController;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Axis rebinding. Clicking an axis button captures the next controller axis that moves;
 * clicking it again cancels. Invert buttons toggle per axis.
 */
public class ControllerBindingsScreen extends OptionsSubScreen {

    private static final Component TITLE = Component.translatable("fpvdrone.bindings.title");
    private static final int FULL_WIDTH = 310;

    /**
     * Indexed by axis ordinal so onBindPressed can reach the buttons of any axis.
     */
    private final Button[] bindButtons = new Button[DroneController.Axis.values().length];
    private final Button[] invertButtons = new Button[DroneController.Axis.values().length];
    private Button resetButton;

    public ControllerBindingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {
        boolean connected = DroneController.isConnected();
        // A disabled full-width button serves as a status line naming the connected controller or
        // stating that there is none.
        Button info = Button.builder(connected
                        ? Component.translatable("fpvdrone.bindings.controller", DroneController.connectedName())
                        : Component.translatable("fpvdrone.bindings.none"), b -> {})
                .width(FULL_WIDTH).build();
        info.active = false;
        list.addSmall(info, null);

        for (DroneController.Axis a : DroneController.Axis.values()) {
            Button bind = Button.builder(bindLabel(a), b -> onBindPressed(a)).build();
            Button invert = Button.builder(invertLabel(a), b -> {
                DroneController.toggleInvert(a);
                // Relabels from the new invert state read back from DroneController rather than
                // flipping the text locally.
                b.setMessage(invertLabel(a));
            }).build();
            bind.active = connected;
            invert.active = connected;
            bindButtons[a.ordinal()] = bind;
            invertButtons[a.ordinal()] = invert;
            list.addSmall(bind, invert);
        }

        resetButton = Button.builder(Component.translatable("fpvdrone.bindings.reset"), b -> {
            DroneController.resetBindings();
            reopen();
        }).width(FULL_WIDTH).build();
        resetButton.active = connected;
        list.addSmall(resetButton, null);
    }

    private void onBindPressed(DroneController.Axis a) {
        // A second click on the axis being captured cancels and reopens, restoring normal labels
        // and enabled buttons.
        if (DroneController.capturingAxis() == a) {
            DroneController.cancelCapture();
            reopen();
            return;
        }
        boolean started = DroneController.beginCapture(a, () -> {
            // The callback may fire after the user has moved to another screen; reopening only
            // when this screen is current avoids replacing that other screen.
            if (minecraft.gui.screen() == this) {
                reopen();
            }
        });
        // If capture could not begin, the buttons are left as they were.
        if (!started) {
            return;
        }
        // The clicked bind button stays active so it can be pressed again to cancel; every invert
        // button, the other bind buttons and reset are disabled until the screen reopens.
        for (DroneController.Axis other : DroneController.Axis.values()) {
            invertButtons[other.ordinal()].active = false;
            if (other != a) {
                bindButtons[other.ordinal()].active = false;
            }
        }
        resetButton.active = false;
        bindButtons[a.ordinal()].setMessage(Component.translatable("fpvdrone.bindings.listening." + a.key));
    }

    private static Component bindLabel(DroneController.Axis a) {
        return Component.translatable("fpvdrone.bindings.entry",
                Component.translatable("fpvdrone.axis." + a.key), DroneController.bindingName(a));
    }

    private static Component invertLabel(DroneController.Axis a) {
        return Component.translatable("fpvdrone.bindings.invert",
                DroneController.isInverted(a) ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    private void reopen() {
        minecraft.gui.setScreen(new ControllerBindingsScreen(lastScreen, options));
    }

    @Override
    public void removed() {
        DroneController.cancelCapture();
        super.removed();
    }
}
