// Stand-in for Minecraft's LevelChunk: flat stone up to y=63 with air above, plus placed blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        // Unplaced positions read as stone from y -64 to 63 and air above, with no generation; for
        // example y 63 is stone and y 64 is air.
        return pos.getY() >= MIN_Y && pos.getY() < 64 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        BlockEntity entity = state.getBlock().newBlockEntity(pos, state);
        if (entity == null) {
            blockEntities.remove(pos);
        } else {
            blockEntities.put(pos, entity);
        }
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
