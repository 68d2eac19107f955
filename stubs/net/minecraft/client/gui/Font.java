// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Text measured with the same Java2D font that {@link GuiGraphicsExtractor} draws with. */
public class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final java.awt.FontMetrics METRICS;

    static {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setFont(AWT);
        METRICS = g.getFontMetrics();
        g.dispose();
    }

    public final int lineHeight = 9;

    public int width(String text) {
        return METRICS.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }

    static int ascent() {
        return METRICS.getAscent();
    }
}
