// Stand-in for Minecraft's ServerExplosion: removes the non-air blocks in a radius; ExplosionProtectionMixin filters them first.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final int radius;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, int radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public ServerLevel level() {
        return level;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public Vec3 center() {
        return center;
    }

    public int explode() {
        BlockPos middle = BlockPos.containing(center);
        List<BlockPos> positions = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = middle.offset(x, y, z);
                    // Every non-air block in the sphere is taken, with no blast resistance or rays
                    // as in Minecraft; radius 1 covers the centre and its six neighbours.
                    if (x * x + y * y + z * z <= radius * radius && !level.getBlockState(pos).isAir()) {
                        positions.add(pos);
                    }
                }
            }
        }
        interactWithBlocks(positions);
        return positions.size();
    }

    private void interactWithBlocks(List<BlockPos> positions) {
        positions.forEach(pos -> level.removeBlock(pos, false));
    }
}
