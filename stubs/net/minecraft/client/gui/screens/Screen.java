// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    protected Minecraft minecraft;
    public int width;
    public int height;
    protected final Component title;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opens the screen at the window's size: its widgets are built again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    /**
     * Does nothing here, whereas the game's default rebuilds every widget, so a screen that does
     * not override it keeps its old widgets here.
     */
    protected void repositionElements() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        renderables.remove(widget);
    }

    /**
     * A copy; the game's screen hands back its own list.
     */
    public List<GuiEventListener> children() {
        return new ArrayList<>(renderables);
    }

    /** Every widget shown, those inside option lists included, in screen order. */
    public List<AbstractWidget> shownWidgets() {
        List<AbstractWidget> out = new ArrayList<>();
        for (AbstractWidget w : renderables) {
            if (w instanceof OptionsList list) {
                out.addAll(list.children());
            } else {
                out.add(w);
            }
        }
        return out;
    }

    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        gg.fill(0, 0, width, height, 0xC0101010);
        gg.centeredText(minecraft.font, title, width / 2, 15, 0xFFFFFFFF);
        for (AbstractWidget w : renderables) {
            if (w.visible) {
                w.render(gg, minecraft.font);
            }
        }
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
