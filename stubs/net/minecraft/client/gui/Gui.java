// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

import java.awt.image.BufferedImage;

/**
 * The HUD, the open screen and the chat; each frame is drawn into an image, over a plain colour
 * where the world would be (the world itself is not rendered).
 */
public class Gui {
    /** What the frame shows behind the HUD. */
    public static final int WORLD_COLOR = 0xFF50607A;

    private final Minecraft minecraft;
    private final ChatListener chat = new ChatListener();
    private final ForgeLayeredDraw layers = new ForgeLayeredDraw();
    private Screen screen;
    private BufferedImage lastFrame;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Replaces the open screen (null closes it); the new one is built at the window's size. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
            ScreenEvent.Init.Post.BUS.post(new ScreenEvent.Init.Post(next, next.children()));
        }
    }

    public ChatListener chatListener() {
        return chat;
    }

    public ForgeLayeredDraw layers() {
        return layers;
    }

    /** Draws the HUD, then the open screen over it. */
    public void render(DeltaTracker deltaTracker) {
        GuiGraphicsExtractor gg = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight());
        gg.fill(0, 0, gg.guiWidth(), gg.guiHeight(), WORLD_COLOR);
        layers.render(gg, deltaTracker);
        if (screen != null) {
            screen.extractRenderState(gg, -1, -1, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        lastFrame = gg.image();
    }

    public BufferedImage lastFrame() {
        return lastFrame;
    }
}
