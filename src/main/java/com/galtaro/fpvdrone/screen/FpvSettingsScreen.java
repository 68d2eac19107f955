/*
 * Presents six buttons in three rows, each opening a settings sub-screen with this screen as its
 * parent so backing out returns here. The bindings button is disabled when no controller is
 * connected.
 */
package com.galtaro.fpvdrone.screen;

import com.galtaro.fpvdrone.DroneController;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/** Submenu hub; each section opens its own screen. */
public class FpvSettingsScreen extends OptionsSubScreen {

    private static final Component TITLE = Component.translatable("fpvdrone.settings.title");

    public FpvSettingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, TITLE);
    }

    @Override
    protected void addOptions() {
        // Each click builds a new sub-screen, so it lays out its options from the current settings
        // when opened.
        Button controller = Button.builder(Component.translatable("fpvdrone.settings.controller"),
                b -> minecraft.gui.setScreen(new ControllerSelectScreen(this, options))).build();
        Button bindings = Button.builder(Component.translatable("fpvdrone.settings.bindings"),
                b -> minecraft.gui.setScreen(new ControllerBindingsScreen(this, options))).build();
        // Checked when the options are built; a controller connected later shows up only once this
        // screen is built again.
        bindings.active = DroneController.isConnected();
        Button rates = Button.builder(Component.translatable("fpvdrone.settings.rates"),
                b -> minecraft.gui.setScreen(new RatesSettingsScreen(this, options))).build();
        Button build = Button.builder(Component.translatable("fpvdrone.settings.build"),
                b -> minecraft.gui.setScreen(new BuildSettingsScreen(this, options))).build();
        Button physics = Button.builder(Component.translatable("fpvdrone.settings.physics"),
                b -> minecraft.gui.setScreen(new PhysicsSettingsScreen(this, options))).build();
        Button other = Button.builder(Component.translatable("fpvdrone.settings.other"),
                b -> minecraft.gui.setScreen(new OtherSettingsScreen(this, options))).build();
        // Rows pair controller with bindings, build with rates, and physics with other; the order
        // of these addSmall calls fixes the on-screen layout.
        list.addSmall(controller, bindings);
        list.addSmall(build, rates);
        list.addSmall(physics, other);
    }
}
