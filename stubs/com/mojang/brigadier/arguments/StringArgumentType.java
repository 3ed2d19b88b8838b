// Stand-in for Brigadier's StringArgumentType: a single unquoted word (0-9 A-Z a-z _ - . +) or the greedy rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String input) throws CommandSyntaxException {
        if (!greedy && !input.matches("[0-9A-Za-z_.+-]*")) {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at '" + input + "'");
        }
        return input;
    }

    /**
     * Brigadier's StringArgumentType has no isGreedy; it reports its kind through getType(), which
     * is GREEDY_PHRASE for greedyString.
     */
    @Override
    public boolean isGreedy() {
        return greedy;
    }
}
