// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a text; drawn as a plain framed box. */
public abstract class AbstractWidget implements GuiEventListener {
    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /**
     * Draws even when visible is false, unlike the game's widget, whose render does nothing for a
     * hidden widget; callers here check visible themselves.
     */
    public void render(GuiGraphicsExtractor gg, Font font) {
        gg.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2C2C2C);
        gg.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF3C3C3C : 0xFF1C1C1C);
        renderContent(gg);
        gg.centeredText(font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Drawn between the box and the text. */
    protected void renderContent(GuiGraphicsExtractor gg) {
    }
}
