// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A named binding to a key: held state plus the presses not yet consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(type, code);
        ALL.add(this);
    }

    /** A key went down: every binding to it is held and gets a click. */
    public static void click(int code) {
        for (KeyMapping k : ALL) {
            if (k.key.getValue() == code) {
                k.clickCount++;
                k.down = true;
            }
        }
    }

    /** A key went up. */
    public static void release(int code) {
        for (KeyMapping k : ALL) {
            if (k.key.getValue() == code) {
                k.down = false;
            }
        }
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isUnbound() {
        return key.getValue() < 0;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
