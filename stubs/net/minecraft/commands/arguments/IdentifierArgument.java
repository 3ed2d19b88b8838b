// Stand-in for Minecraft's IdentifierArgument: an id (namespace:path, "minecraft" when none is typed); an invalid id is refused.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.Identifier;

public class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(CommandContext<?> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    /**
     * Gets the split word as a String, where Minecraft reads the id off a StringReader.
     */
    @Override
    public Identifier parse(String input) throws CommandSyntaxException {
        try {
            return Identifier.parse(input);
        } catch (IllegalArgumentException exception) {
            throw new CommandSyntaxException("Invalid ID: " + exception.getMessage());
        }
    }
}
