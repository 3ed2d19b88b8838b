// Stand-in for Minecraft's Block: a few properties (air, replaceable, collision, fluid, needs a tool, block entity) and one state.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    /**
     * Each block has exactly one state here, whereas Minecraft builds a state for each combination
     * of the block's properties.
     */
    private final BlockState defaultState = new BlockState(this);
    boolean air;
    boolean replaceable;
    boolean noCollision;
    boolean requiresTool;
    Fluid fluid;
    BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
    Item item;

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        Item air = Items.AIR; // loading Items registers every block item
        return item == null ? air : item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    public boolean isAir() {
        return air;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean hasCollision() {
        return !noCollision;
    }

    public boolean requiresTool() {
        return requiresTool;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }
}
