// Stand-in for Minecraft's BlockInput.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only a state, where Minecraft's also carries properties and block-entity data.
 */
public class BlockInput {
    private final BlockState state;

    public BlockInput(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }
}
