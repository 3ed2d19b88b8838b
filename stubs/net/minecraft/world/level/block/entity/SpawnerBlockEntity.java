// Stand-in for Minecraft's SpawnerBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    /**
     * Holds no spawner logic here, unlike Minecraft's.
     */
    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
