// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/** Rows of one or two widgets, centred on the screen, 25 pixels apart. */
public class OptionsList extends AbstractWidget {
    private final List<AbstractWidget[]> rows = new ArrayList<>();

    public OptionsList(int width, int top) {
        super(0, top, width, 0, Component.empty());
    }

    /** Adds a row: left alone (full width when it is wide) or left and right side by side. */
    public void addSmall(AbstractWidget left, AbstractWidget right) {
        rows.add(new AbstractWidget[]{left, right});
        layout(getWidth(), getY());
    }

    public void layout(int width, int top) {
        setWidth(width);
        setY(top);
        for (int i = 0; i < rows.size(); i++) {
            int y = top + i * 25;
            AbstractWidget[] row = rows.get(i);
            row[0].setX(width / 2 - 155);
            row[0].setY(y);
            if (row[1] != null) {
                row[1].setX(width / 2 + 5);
                row[1].setY(y);
            }
        }
        setHeight(rows.size() * 25);
    }

    /** The widgets of every row, left to right. */
    public List<AbstractWidget> children() {
        List<AbstractWidget> out = new ArrayList<>();
        for (AbstractWidget[] row : rows) {
            out.add(row[0]);
            if (row[1] != null) {
                out.add(row[1]);
            }
        }
        return out;
    }

    @Override
    public void render(GuiGraphicsExtractor gg, Font font) {
        for (AbstractWidget w : children()) {
            if (w.visible) {
                w.render(gg, font);
            }
        }
    }
}
