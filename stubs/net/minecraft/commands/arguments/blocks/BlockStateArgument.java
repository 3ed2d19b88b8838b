// Stand-in for Minecraft's BlockStateArgument: a registered block id; unknown ids are refused.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    public static BlockStateArgument block(CommandBuildContext context) {
        return new BlockStateArgument();
    }

    public static BlockInput getBlock(CommandContext<?> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }

    /**
     * Accepts only a bare block id and gives its default state, whereas Minecraft's parser also
     * reads [properties] and {nbt} after the id.
     */
    @Override
    public BlockInput parse(String input) throws CommandSyntaxException {
        try {
            Identifier id = Identifier.parse(input);
            if (BuiltInRegistries.BLOCK.keySet().contains(id)) {
                return new BlockInput(BuiltInRegistries.BLOCK.getValue(id).defaultBlockState());
            }
        } catch (IllegalArgumentException ignored) {
            // reported below like an unknown id
        }
        throw new CommandSyntaxException("Unknown block type '" + input + "'");
    }
}
