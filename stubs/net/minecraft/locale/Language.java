// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** English texts from every assets/NAMESPACE/lang/en_us.json on the class path. */
public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("options.on", "ON");
        TEXTS.put("options.off", "OFF");
        TEXTS.put("gui.done", "Done");
        TEXTS.put("options.controls", "Controls");
        try {
            for (String namespace : new String[]{"minecraft", "fpvdrone"}) {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = new JsonParser().parse(in).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            TEXTS.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("could not read the language files", e);
        }
    }

    private Language() {
    }

    /** The text for a key, or the key itself when none is known. */
    public static String get(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
