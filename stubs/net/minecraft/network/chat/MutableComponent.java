// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A literal text or a translation key with arguments, an optional colour and appended siblings.
 * Translations fill %s (or %1$s) with the arguments' texts.
 */
public class MutableComponent implements Component {
    /**
     * The "%%" escape is not matched here, so it stays as two percent signs; the game turns it
     * into one.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Only the colour is kept, and a later call replaces it; the game merges each formatting, such
     * as bold, into the existing style.
     */
    public MutableComponent withStyle(ChatFormatting color) {
        this.color = color;
        return this;
    }

    /** This component's own text, without siblings. */
    private String ownText() {
        if (literal != null) {
            return literal;
        }
        Matcher m = ARG.matcher(Language.get(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index < args.length ? args[index] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence.Run> runs = new ArrayList<>();
        collect(runs, null);
        return new FormattedCharSequence(runs);
    }

    private void collect(List<FormattedCharSequence.Run> runs, Integer inherited) {
        Integer own = color != null ? color.getColor() : inherited;
        if (literal == null) {
            // Coloured arguments keep their colour inside the translated text.
            Matcher m = ARG.matcher(Language.get(key));
            int last = 0;
            int next = 0;
            while (m.find()) {
                runs.add(new FormattedCharSequence.Run(Language.get(key).substring(last, m.start()), own));
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                if (arg instanceof MutableComponent c) {
                    c.collect(runs, own);
                } else {
                    runs.add(new FormattedCharSequence.Run(arg instanceof Component c ? c.getString() : String.valueOf(arg), own));
                }
                last = m.end();
            }
            runs.add(new FormattedCharSequence.Run(Language.get(key).substring(last), own));
        } else {
            runs.add(new FormattedCharSequence.Run(literal, own));
        }
        for (Component s : siblings) {
            if (s instanceof MutableComponent c) {
                c.collect(runs, own);
            } else {
                runs.add(new FormattedCharSequence.Run(s.getString(), own));
            }
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
