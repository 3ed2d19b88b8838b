// Stand-in for Minecraft's ServerLevel: blocks and block entities per chunk, loaded chunks, structures, saved data and a world border.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final DimensionDataStorage dataStorage;
    private final WorldBorder worldBorder;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder, int borderRadius) {
        this.server = server;
        this.dimension = dimension;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.worldBorder = new WorldBorder(borderRadius);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public LevelChunk getChunk(int x, int z) {
        // Any coordinates get an empty chunk on first access, with no loading or generation,
        // whereas Minecraft's getChunk loads or generates the chunk.
        return chunks.computeIfAbsent(ChunkPos.pack(x, z), key -> new LevelChunk(new ChunkPos(x, z)));
    }

    public boolean isLoaded(int x, int z) {
        return loaded.contains(ChunkPos.pack(x, z));
    }

    public void loadChunk(int x, int z) {
        if (loaded.add(ChunkPos.pack(x, z))) {
            server.hooks().chunkLoad(this, getChunk(x, z));
        }
    }

    public void unloadChunk(int x, int z) {
        loaded.remove(ChunkPos.pack(x, z));
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities().get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        // Only the chunk's state is set, with no neighbour or client updates, and the result is
        // always true; Minecraft returns false when nothing changed.
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        if (old.getBlock() != state.getBlock()) {
            state.getBlock().onPlace(state, this, pos, old, false);
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Minecraft's removeBlock leaves the position's fluid behind, but here the block always
        // becomes air.
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    /** The first y above the highest block with collision or fluid. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and each type counts collision or fluid, unlike Minecraft,
        // which keeps a separate heightmap per type.
        for (int y = LevelChunk.MAX_Y; y >= LevelChunk.MIN_Y; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (!state.getCollisionShape(this, null).isEmpty() || !state.getFluidState().isEmpty()) {
                return y + 1;
            }
        }
        return LevelChunk.MIN_Y;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != except && player.level() == this) {
                server.print("[" + player.getName().getString() + " sound] " + sound.location());
            }
        }
    }

    public void sendParticles(ServerPlayer player, SimpleParticleType type, boolean overrideLimiter, boolean alwaysShow,
                              double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        player.sendParticles(type.name(), count);
    }
}
