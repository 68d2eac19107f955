// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/** The game's Controls options screen; its own entries are placeholders here. */
public class ControlsScreen extends OptionsSubScreen {
    public ControlsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.controls"));
    }

    @Override
    protected void addOptions() {
        Button mouse = Button.builder(Component.literal("Mouse Settings..."), b -> { }).build();
        Button keys = Button.builder(Component.literal("Key Binds..."), b -> { }).build();
        mouse.active = false;
        keys.active = false;
        list.addSmall(mouse, keys);
    }
}
