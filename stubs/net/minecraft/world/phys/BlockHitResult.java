// Stand-in for Minecraft's BlockHitResult: a block and the face that was hit, or the far end of a ray that met no block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final boolean miss;

    /**
     * No hit location or inside flag, unlike Minecraft's BlockHitResult.
     */
    public BlockHitResult(BlockPos pos, Direction direction) {
        this(pos, direction, false);
    }

    private BlockHitResult(BlockPos pos, Direction direction, boolean miss) {
        this.pos = pos;
        this.direction = direction;
        this.miss = miss;
    }

    public static BlockHitResult miss(BlockPos pos, Direction direction) {
        return new BlockHitResult(pos, direction, true);
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }
}
