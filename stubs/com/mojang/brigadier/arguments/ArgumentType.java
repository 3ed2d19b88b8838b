// Stand-in for Brigadier's ArgumentType: turns one word (or the rest of the line, when greedy) into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * This takes a String, while Brigadier parses from a StringReader.
     */
    T parse(String input) throws CommandSyntaxException;

    default boolean isGreedy() {
        return false;
    }
}
