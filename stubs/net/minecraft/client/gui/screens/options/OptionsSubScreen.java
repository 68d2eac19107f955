// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** An options screen: a list that addOptions fills, and a Done button back to the screen before. */
public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;
    protected OptionsList list;
    private Button done;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    protected abstract void addOptions();

    @Override
    protected void init() {
        list = addRenderableWidget(new OptionsList(width, 32));
        addOptions();
        done = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose()).width(200).build());
        repositionElements();
    }

    @Override
    protected void repositionElements() {
        list.layout(width, 32);
        done.setX(width / 2 - 100);
        done.setY(height - 26);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
