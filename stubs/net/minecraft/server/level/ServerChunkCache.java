// Stand-in for Minecraft's ServerChunkCache: only loaded chunks are returned.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.isLoaded(x, z) ? level.getChunk(x, z) : null;
    }
}
