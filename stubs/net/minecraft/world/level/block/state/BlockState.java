// Stand-in for Minecraft's BlockState: the single state of a block, answering from the block's properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean canBeReplaced() {
        return block.isReplaceable();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return new VoxelShape(!block.hasCollision());
    }

    public FluidState getFluidState() {
        return new FluidState(block.getFluid());
    }

    public boolean requiresCorrectToolForDrops() {
        return block.requiresTool();
    }

    /** The menu that using this block opens: its block entity's, if that is a menu provider. */
    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        // Minecraft asks the block, so a crafting table also gives a menu there.
        return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
    }
}
