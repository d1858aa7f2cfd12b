// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher, written for this project.
// It reads a command line word by word, hiding the nodes whose requirement the source fails.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A second registration under the same literal replaces the first here, whereas Brigadier
        // merges the new children into the existing node.
        roots.put(command.getLiteral(), command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        Collection<? extends ArgumentBuilder<S, ?>> children = roots.values();

        for (String word : input.trim().split(" +")) {
            node = find(children, word, source, arguments);

            if (node == null) {
                break;
            }

            children = node.getArguments();
        }

        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command.");
        }

        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    public List<String> getCompletions(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        Collection<? extends ArgumentBuilder<S, ?>> children = roots.values();
        List<String> completions = new ArrayList<>();

        for (int i = 0; i < words.length - 1; i++) {
            ArgumentBuilder<S, ?> node = find(children, words[i], source, arguments);

            if (node == null) {
                return completions;
            }

            children = node.getArguments();
        }

        for (ArgumentBuilder<S, ?> child : children) {
            if (child.getRequirement().test(source)) {
                completions.addAll(child.listSuggestions(words[words.length - 1], new CommandContext<>(source, arguments)));
            }
        }

        return completions;
    }

    private ArgumentBuilder<S, ?> find(Collection<? extends ArgumentBuilder<S, ?>> children, String word, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            // The first child that takes the word wins, whereas Brigadier compares every parse.
            if (child.getRequirement().test(source) && child.parse(word, arguments)) {
                return child;
            }
        }

        return null;
    }
}
