// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A slider over 0..1: moving it sets value, then applyValue, then updateMessage. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    /** The player dragged the handle to this position. */
    public void slideTo(double fraction) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, fraction));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void renderContent(GuiGraphicsExtractor gg) {
        int hx = getX() + (int) Math.round(value * (getWidth() - 8));
        gg.fill(hx, getY(), hx + 8, getY() + getHeight(), 0xFFC0C0C0);
    }
}
