/*
 * Hooks screen initialisation so that whenever vanilla's Controls screen is built, a button
 * opening FpvSettingsScreen is appended to its options list. register must be called for any of
 * this to take effect.
 */
package com.galtaro.fpvdrone.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * Adds an FPV settings button at the end of the options list on vanilla's Controls screen.
 */
public final class FpvSettingsButton {

    private FpvSettingsButton() {}

    public static void register() {
        ScreenEvent.Init.Post.BUS.addListener(FpvSettingsButton::onScreenInit);
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof ControlsScreen controls)) {
            return;
        }
        OptionsList list = null;
        // Takes the first OptionsList among the screen's widgets; if there is none the screen is
        // left untouched.
        for (GuiEventListener listener : event.getListenersList()) {
            if (listener instanceof OptionsList found) {
                list = found;
                break;
            }
        }
        if (list == null) {
            return;
        }
        Button button = Button.builder(Component.translatable("fpvdrone.settings.button"), b -> {
            Minecraft mc = Minecraft.getInstance();
            // The Controls screen is passed as parent so backing out of the FPV settings returns
            // to it.
            mc.gui.setScreen(new FpvSettingsScreen(controls, mc.options));
        }).build();
        list.addSmall(button, null);
    }
}
