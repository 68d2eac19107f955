// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Draws one GUI frame into an image of the GUI-scaled window. */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(Font.AWT);
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2), exclusive, with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its top-left corner at (x, y); runs with their own colour keep it. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        int cx = x;
        for (FormattedCharSequence.Run run : text.runs()) {
            int color = run.color() != null ? 0xFF000000 | run.color() : argb;
            g.setColor(new Color((color >>> 24) == 0 ? 0xFF000000 | color : color, true));
            g.drawString(run.text(), cx, y + Font.ascent());
            cx += font.width(run.text());
        }
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text.getVisualOrderText(), x, y, argb);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb);
    }
}
