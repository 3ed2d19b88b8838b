// Stand-in for Brigadier's CommandDispatcher: a command tree that parses a typed line and runs the deepest matching command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Strips a leading slash, which Brigadier's execute does not; Minecraft removes the slash
        // before calling the dispatcher.
        String line = input.startsWith("/") ? input.substring(1) : input;
        List<String> words = Arrays.asList(line.trim().split(" +"));
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = match(root, words, 0, source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> match(CommandNode<S> node, List<String> words, int index, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (index == words.size()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + String.join(" ", words));
            }
            return node.getCommand();
        }
        CommandSyntaxException failure = null;
        // The first child that matches the rest of the line wins, while Brigadier parses every
        // candidate node and prefers a matching literal and the most complete parse.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source) || (child.getType() == null && !child.getName().equals(words.get(index)))) {
                continue;
            }
            Object value = null;
            int next = index + 1;
            if (child.getType() != null) {
                boolean greedy = child.getType().isGreedy();
                try {
                    value = child.getType().parse(greedy ? String.join(" ", words.subList(index, words.size())) : words.get(index));
                } catch (CommandSyntaxException exception) {
                    failure = exception;
                    continue;
                }
                next = greedy ? words.size() : next;
            }
            try {
                Command<S> command = match(child, words, next, source, arguments);
                if (value != null) {
                    arguments.put(child.getName(), value);
                }
                return command;
            } catch (CommandSyntaxException exception) {
                failure = exception;
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at '" + words.get(index) + "'");
    }
}
