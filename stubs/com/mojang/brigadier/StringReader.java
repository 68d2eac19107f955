// Stand-in for Brigadier (com.mojang.brigadier), written from the mod's calls; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads a command line word by word; a word may be a "quoted string". */
public class StringReader {
    private final String input;
    private int cursor;

    public StringReader(String input) {
        this.input = input;
    }

    public boolean canRead() {
        return cursor < input.length();
    }

    public int getCursor() {
        return cursor;
    }

    public String getRemaining() {
        return input.substring(cursor);
    }

    public String getRemainingFrom(int start) {
        return input.substring(start);
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void skipSpaces() {
        while (canRead() && input.charAt(cursor) == ' ') {
            cursor++;
        }
    }

    /** An unquoted word up to the next space. */
    public String readUnquotedString() {
        int start = cursor;
        // Stops only at a space; Brigadier stops at any character outside 0-9, A-Z, a-z and _-.+
        while (canRead() && input.charAt(cursor) != ' ') {
            cursor++;
        }
        return input.substring(start, cursor);
    }

    /** One word, or a "quoted string" with \" and \\ escapes. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || input.charAt(cursor) != '"') {
            return readUnquotedString();
        }
        cursor++;
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = input.charAt(cursor++);
            if (c == '\\' && canRead()) {
                out.append(input.charAt(cursor++));
            } else if (c == '"') {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw CommandSyntaxException.of("Unclosed quoted string");
    }
}
