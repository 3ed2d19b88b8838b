// Stand-in for Minecraft's ItemArgument: a registered item id; unknown ids are refused.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemArgument implements ArgumentType<ItemInput> {
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static ItemInput getItem(CommandContext<?> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    /**
     * Accepts only a bare item id, whereas Minecraft's item parser also reads a [components] list
     * after it.
     */
    @Override
    public ItemInput parse(String input) throws CommandSyntaxException {
        try {
            Identifier id = Identifier.parse(input);
            if (BuiltInRegistries.ITEM.keySet().contains(id)) {
                return new ItemInput(BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.getValue(id)));
            }
        } catch (IllegalArgumentException ignored) {
            // reported below like an unknown id
        }
        throw new CommandSyntaxException("Unknown item '" + input + "'");
    }
}
