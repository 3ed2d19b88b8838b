// Stand-in for Minecraft's BaseContainerBlockEntity: the block entity of a container (chest, hopper), whose menu opens when it is used.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Concrete here; Minecraft's class is abstract.
 */
public class BaseContainerBlockEntity extends BlockEntity implements MenuProvider {
    public BaseContainerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
