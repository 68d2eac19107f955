// Stand-in for Brigadier (com.mojang.brigadier), written from the mod's calls; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Parses a command line along the registered tree (literals before arguments, nodes the source may
 * not use hidden) and runs the command of the last node.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (true) {
            reader.skipSpaces();
            if (!reader.canRead()) {
                break;
            }
            CommandNode<S> next = step(node, reader, source, arguments);
            if (next == null) {
                throw CommandSyntaxException.of(node == root
                        ? "Unknown or incomplete command, see below for error: " + input
                        : "Incorrect argument for command: " + input);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw CommandSyntaxException.of("Unknown or incomplete command, see below for error: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Unlike Brigadier, which tries every usable child and keeps the best parse, this stub takes
     * the first matching literal, else the first usable argument; a failing argument parse throws
     * instead of trying the next, and no space is required after an argument.
     */
    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) {
                return child;
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral() && child.canUse(source)) {
                StringReader argument = new StringReader(reader.getRemainingFrom(start));
                arguments.put(child.getName(), child.getType().parse(argument));
                reader.setCursor(start + argument.getCursor());
                return child;
            }
        }
        return null;
    }

    /** The completions for the last, partly typed word of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        try {
            while (true) {
                int start = reader.getCursor();
                String rest = reader.getRemaining();
                if (rest.indexOf(' ') < 0) {
                    return suggest(node, rest, source, arguments);
                }
                CommandNode<S> next = step(node, reader, source, arguments);
                if (next == null || !reader.canRead() || reader.getCursor() == start) {
                    return new SuggestionsBuilder("").buildFuture();
                }
                reader.skipSpaces();
                node = next;
            }
        } catch (CommandSyntaxException e) {
            return new SuggestionsBuilder("").buildFuture();
        }
    }

    /**
     * Brigadier merges the suggestions of every usable child; here the first argument with custom
     * suggestions returns alone, dropping sibling literals, and arguments without custom
     * suggestions add nothing where Brigadier would ask their type.
     */
    private CompletableFuture<Suggestions> suggest(CommandNode<S> node, String typed, S source,
                                                   Map<String, Object> arguments) {
        List<String> literals = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.isLiteral()) {
                literals.add(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    return child.getCustomSuggestions().getSuggestions(
                            new CommandContext<>(source, arguments), new SuggestionsBuilder(typed));
                } catch (CommandSyntaxException e) {
                    return new SuggestionsBuilder("").buildFuture();
                }
            }
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(typed);
        literals.forEach(builder::suggest);
        return builder.buildFuture();
    }
}
