package com.galtaro.fpvdrone.screen;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import standin.Play;

/** What the settings screens' tests share: the game, the open screen, the config files, the frame. */
public final class Screens {
    /**
     * Set by start; every file lookup below resolves against it.
     */
    static Path config;

    private Screens() {
    }

    /** Starts the game (without the virtual joystick unless {@code virtual}) and lets a tick pass. */
    public static void start(Path gameDir, boolean virtual) {
        if (!virtual) {
            // A system property lasts for the JVM; a later start with virtual true does not clear
            // it.
            System.setProperty("fpvdrone.virtual", "false");
        }
        Play.start(gameDir, false);
        config = gameDir.resolve("config");
        Play.run("tick");
    }

    /** From the Controls screen, opens the FPV hub and then the section whose button shows the text. */
    public static List<String> open(String section) {
        Play.run("screen controls", "click FPV...", "click " + section);
        return shown();
    }

    /** The open screen's title, then its widgets as the console lists them. */
    public static List<String> shown() {
        List<String> out = new ArrayList<>();
        Screen screen = Play.game.client.gui.screen();
        if (screen != null) {
            out.add(screen.getTitle().getString());
            // The " (inactive)" suffix matches the strings the tests compare against.
            screen.shownWidgets().forEach(w -> out.add(w.getMessage().getString() + (w.active ? "" : " (inactive)")));
        }
        return out;
    }

    /** The widget after the one showing the text (a binding's invert button). */
    public static String beside(String text) {
        List<String> s = shown();
        return s.get(s.indexOf(text) + 1);
    }

    /** Closes screens back to the game. */
    public static void leave() {
        // Each "close" removes one screen, so nested screens take several passes.
        while (Play.game.client.gui.screen() != null) {
            Play.run("close");
        }
    }

    /** A value in config/fpvdrone-NAME.properties, or null. */
    public static String prop(String name, String key) {
        Path file = config.resolve("fpvdrone-" + name + ".properties");
        // An absent file gives null, which lets tests check that a file has not been written.
        if (!Files.exists(file)) {
            return null;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return p.getProperty(key);
    }

    /** A number in a config file, NaN when absent. */
    public static float num(String name, String key) {
        String v = prop(name, key);
        // An absent key gives NaN, which differs from any number, so assertNotEquals holds before
        // the first save.
        return v == null ? Float.NaN : Float.parseFloat(v);
    }

    /** The open screen's first widget showing the text. */
    public static AbstractWidget widget(String text) {
        return Play.game.client.gui.screen().shownWidgets().stream()
                .filter(w -> w.getMessage().getString().contains(text)).findFirst().orElseThrow();
    }

    /** The topmost row of the last frame's pixels of the colour inside x0..x1, y0..y1 (exclusive), or -1. */
    public static int top(int argb, int x0, int y0, int x1, int y1) {
        // Rows are scanned from the top, so the first hit is the topmost row; x1 and y1 are
        // excluded.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // The colour must match exactly, alpha included.
                if (Play.game.client.gui.lastFrame().getRGB(x, y) == argb) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** Whether the widget showing the text is drawn with green text. */
    public static boolean green(String text) {
        AbstractWidget w = widget(text);
        // One opaque green pixel inside the widget's bounds is enough.
        return top(0xFF55FF55, w.getX(), w.getY(), w.getX() + w.getWidth(), w.getY() + w.getHeight()) >= 0;
    }
}
