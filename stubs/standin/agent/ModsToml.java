// Part of the game stand-in (not Forge): reads what the loader needs from META-INF/mods.toml.
package standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mod ids and mixin configs that the mods.toml files on the class path name. */
public final class ModsToml {
    /**
     * Every quoted modId line is taken, including those under dependency tables, unlike Forge,
     * which reads mod ids only from [[mods]] entries.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?s)\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");

    private ModsToml() {
    }

    /** Each mods.toml on the class path: where it is, and its text. */
    public record File(URL url, String text) {
        public List<String> modIds() {
            return all(MOD_ID, text);
        }

        public List<String> mixinConfigs() {
            return all(MIXIN_CONFIG, text);
        }
    }

    public static List<File> files() {
        List<File> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream()) {
                    out.add(new File(url, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static List<String> all(Pattern pattern, String text) {
        List<String> out = new ArrayList<>();
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }
}
