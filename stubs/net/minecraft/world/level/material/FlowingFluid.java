// Stand-in for Minecraft's FlowingFluid: one spreading step down and sideways; LavaProtectionMixin injects into canPassThrough.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FlowingFluid extends Fluid {
    /** Flows one step; returns how many blocks the fluid flowed into. */
    public int spread(ServerLevel level, BlockPos pos, BlockState state) {
        int flowed = 0;
        for (Direction direction : new Direction[] {Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos target = pos.relative(direction);
            BlockState targetState = level.getBlockState(target);
            if (canPassThrough(level, this, pos, state, direction, target, targetState, targetState.getFluidState())) {
                // The neighbour gets the same block state, so the fluid never thins, whereas
                // Minecraft gives flowing fluid a lower level each step.
                level.setBlockAndUpdate(target, state);
                flowed++;
            }
        }
        return flowed;
    }

    protected boolean canPassThrough(BlockGetter level, Fluid fluid, BlockPos fromPos, BlockState fromState, Direction direction,
                                     BlockPos toPos, BlockState toState, FluidState toFluidState) {
        return toState.canBeReplaced() && toFluidState.getType() == null;
    }
}
