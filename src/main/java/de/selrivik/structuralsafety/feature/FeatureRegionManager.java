/*
 * Records bounding boxes around placed world-generation features and adds monster rooms afterwards
 * by finding spawners in loaded chunks. During generation, onFeaturePlaced only queues regions in
 * PENDING. The end-of-tick hook moves them into each level's saved FeatureRegionData and then
 * advances the per-player scan jobs in SCAN_JOBS. Chunk loads and scans both use
 * backfillMonsterRooms, which tests spawners with a floor-and-opening heuristic. Both shared
 * collections are emptied when the server stops.
 */
package de.selrivik.structuralsafety.feature;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.platform.ServerChunkEvents;
import de.selrivik.structuralsafety.platform.ServerLifecycleEvents;
import de.selrivik.structuralsafety.platform.ServerTickEvents;
import de.selrivik.structuralsafety.util.Lang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class FeatureRegionManager {
    private static final String MONSTER_ROOM = "minecraft:monster_room";
    /**
     * Concurrent queue, so generation code can add regions while the server tick polls them; each
     * entry carries its target level because one queue serves every dimension.
     */
    private static final ConcurrentLinkedQueue<PendingRegion> PENDING = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by player UUID, so each player has at most one scan, and a new startScan replaces the
     * running one.
     */
    private static final Map<UUID, ScanJob> SCAN_JOBS = new ConcurrentHashMap<>();

    private FeatureRegionManager() {
    }

    /**
     * Registers every hook this class relies on; without this call, queued regions are never
     * stored and scans never progress.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Draining before scanning lets this tick's scans see regions already moved into the
            // level data.
            drainPending();
            tickScans(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Drops queued regions not yet stored and jobs that still hold player references from
            // the stopped server.
            PENDING.clear();
            SCAN_JOBS.clear();
        });
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            ModConfig.FeatureSettings settings = ModConfig.featureSettings(MONSTER_ROOM);
            // backfillMonsterRooms checks enabled again, but only this hook also requires
            // legacyDetector.
            if (settings != null && settings.enabled && settings.legacyDetector) {
                backfillMonsterRooms(level, chunk);
            }
        });
    }

    /**
     * Features without a registry key or without enabled settings are ignored. The region is only
     * queued here and is written to level data on a later server tick.
     */
    public static void onFeaturePlaced(WorldGenLevel world, BlockPos origin, ConfiguredFeature<?, ?> configuredFeature) {
        Registry<ConfiguredFeature<?, ?>> registry = world.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        Identifier id = registry.getKey(configuredFeature);
        if (id == null) {
            return;
        }

        ModConfig.FeatureSettings settings = ModConfig.featureSettings(id.toString());
        if (settings == null || !settings.enabled) {
            return;
        }

        ServerLevel level = world.getLevel();
        FeatureRegion region = around(id.toString(), origin, settings);
        PENDING.add(new PendingRegion(level, region));
    }

    /**
     * The first call for a level creates empty data in that level's saved-data storage; later
     * calls return the same instance.
     */
    public static FeatureRegionData data(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FeatureRegionData.TYPE);
    }

    public static int rescanCurrentChunk(ServerLevel level, BlockPos around) {
        // Shifting right by 4 turns a block coordinate into a chunk coordinate, e.g. x 37 gives
        // chunk 2 and x -1 gives chunk -1; getChunkNow does not load chunks, so an unloaded chunk
        // yields 0.
        LevelChunk chunk = level.getChunkSource().getChunkNow(around.getX() >> 4, around.getZ() >> 4);
        return chunk == null ? 0 : backfillMonsterRooms(level, chunk);
    }

    public static boolean startScan(ServerPlayer player, int radiusChunks) {
        // Clamped to 1..16 chunks: a request of 20 gives a 33×33 square of 1089 positions, and 0
        // gives 9.
        int radius = Math.max(1, Math.min(16, radiusChunks));
        int centerX = player.blockPosition().getX() >> 4;
        int centerZ = player.blockPosition().getZ() >> 4;
        List<ChunkCoordinate> chunks = new ArrayList<>();
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                chunks.add(new ChunkCoordinate(x, z));
            }
        }
        // Orders by ring distance (the larger of the x and z gaps), so nearer chunks are scanned
        // first; the sort is stable, so each ring keeps its x-then-z order.
        chunks.sort(Comparator.comparingInt(chunk -> Math.max(Math.abs(chunk.x() - centerX), Math.abs(chunk.z() - centerZ))));

        // The dimension is kept as a string so tickScans can drop the job once the player is in a
        // different dimension.
        ScanJob job = new ScanJob(player, player.level().dimension().identifier().toString(), chunks);
        SCAN_JOBS.put(player.getUUID(), job);
        boolean german = Lang.isDE(player);
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (german
            ? "§aHintergrundscan gestartet: §e" + chunks.size() + " §ageladene Chunk-Positionen werden geprüft."
            : "§aBackground scan started: §e" + chunks.size() + " §aloaded chunk positions will be checked.")));
        // Always true; a job already running for this player is replaced without notice.
        return true;
    }

    public static boolean cancelScan(ServerPlayer player) {
        // Removal is enough to stop the job, because tickScans takes a fresh snapshot of SCAN_JOBS
        // each tick.
        ScanJob removed = SCAN_JOBS.remove(player.getUUID());
        if (removed == null) {
            return false;
        }
        boolean german = Lang.isDE(player);
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
            + (german ? "§eHintergrundscan abgebrochen." : "§eBackground scan cancelled.")));
        return true;
    }

    public static ScanStatus scanStatus(ServerPlayer player) {
        ScanJob job = SCAN_JOBS.get(player.getUUID());
        // Also null after a scan completes, because finished jobs are removed from the map.
        return job == null ? null : job.status();
    }

    public static int activeScanJobs() {
        return SCAN_JOBS.size();
    }

    // Stores at most 512 queued worldgen regions per tick.
    private static void drainPending() {
        int processed = 0;
        PendingRegion pending;
        // processed++ is tested before poll, so once the limit is reached no entry is taken off
        // the queue and then left unstored.
        while (processed++ < 512 && (pending = PENDING.poll()) != null) {
            data(pending.level()).add(pending.region());
        }
    }

    private static void tickScans(MinecraftServer server) {
        // Iterates a snapshot because jobs are removed inside the loop and may also be added or
        // cancelled from elsewhere.
        for (ScanJob job : List.copyOf(SCAN_JOBS.values())) {
            ServerPlayer player = job.player;
            if (player.hasDisconnected()) {
                // The two-argument remove only deletes this exact job, so a newer job started for
                // the same player survives.
                SCAN_JOBS.remove(player.getUUID(), job);
                continue;
            }
            ServerLevel level = server.getLevel(player.level().dimension());
            if (level == null || !level.dimension().identifier().toString().equals(job.dimension)) {
                SCAN_JOBS.remove(player.getUUID(), job);
                continue;
            }

            // The budget counts positions, loaded or not; with 4 per tick, 1089 positions take 273
            // ticks.
            int budget = ModConfig.scanChunksPerTick;
            while (budget-- > 0 && job.nextIndex < job.chunks.size()) {
                ChunkCoordinate coordinate = job.chunks.get(job.nextIndex++);
                LevelChunk chunk = level.getChunkSource().getChunkNow(coordinate.x(), coordinate.z());
                if (chunk == null) {
                    job.skippedUnloaded++;
                    continue;
                }
                job.scannedLoaded++;
                job.addedRegions += backfillMonsterRooms(level, chunk);
            }

            // Also covers a job whose chunk list was fully used on this tick; the job is removed
            // before the summary is sent.
            if (job.nextIndex >= job.chunks.size()) {
                SCAN_JOBS.remove(player.getUUID(), job);
                boolean german = Lang.isDE(player);
                player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (german
                    ? "§aScan abgeschlossen: §e" + job.scannedLoaded + " §ageladene Chunks, §e" + job.addedRegions + " §aneue Monster Rooms, §7" + job.skippedUnloaded + " ungeladen übersprungen."
                    : "§aScan complete: §e" + job.scannedLoaded + " §aloaded chunks, §e" + job.addedRegions + " §anew monster rooms, §7" + job.skippedUnloaded + " unloaded skipped.")));
            } else if (server.getTickCount() % 20 == 0) {
                // Integer percent of positions visited, e.g. 500 of 1089 gives 45, shown on every
                // 20th server tick.
                int percent = job.nextIndex * 100 / job.chunks.size();
                player.sendOverlayMessage(Component.literal("§6Structural Safety scan §e" + percent + "% §8| §a+" + job.addedRegions));
            }
        }
    }

    /**
     * Returns how many new regions were stored. A spawner is skipped if a monster-room region is
     * already recorded at its position or if any structure covers it; only adds that return true
     * are counted.
     */
    private static int backfillMonsterRooms(ServerLevel level, LevelChunk chunk) {
        ModConfig.FeatureSettings settings = ModConfig.featureSettings(MONSTER_ROOM);
        if (settings == null || !settings.enabled) {
            return 0;
        }
        int added = 0;
        FeatureRegionData data = data(level);
        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
            BlockPos pos = entry.getKey();
            if (!(entry.getValue() instanceof SpawnerBlockEntity)) {
                continue;
            }
            if (data.contains(MONSTER_ROOM, pos) || level.structureManager().hasAnyStructureAt(pos)) {
                continue;
            }
            if (!looksLikeMonsterRoom(level, chunk, pos)) {
                continue;
            }
            if (data.add(around(MONSTER_ROOM, pos, settings))) {
                added++;
            }
        }
        if (added > 0) {
            StructuralSafety.LOGGER.debug("Backfilled {} monster room(s) in chunk {}", added, chunk.getPos());
        }
        return added;
    }

    // Heuristic: enough cobblestone floor around the spawner and at least one open block near the room's edge.
    private static boolean looksLikeMonsterRoom(ServerLevel level, LevelChunk sourceChunk, BlockPos spawner) {
        int dungeonFloorBlocks = 0;
        int openings = 0;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                BlockState floor = loadedBlockState(level, sourceChunk, spawner.offset(x, -1, z));
                if (floor == null) {
                    continue;
                }
                if (floor.is(Blocks.COBBLESTONE) || floor.is(Blocks.MOSSY_COBBLESTONE)) {
                    dungeonFloorBlocks++;
                }
                // Only the outer two rings at spawner height are tested for air: 56 of the 81
                // columns, excluding the inner 5×5.
                if (Math.abs(x) == 3 || Math.abs(x) == 4 || Math.abs(z) == 3 || Math.abs(z) == 4) {
                    if (isLoadedAir(level, sourceChunk, spawner.offset(x, 0, z))) {
                        openings++;
                    }
                }
            }
        }
        return dungeonFloorBlocks >= 16 && openings >= 1;
    }

    private static BlockState loadedBlockState(ServerLevel level, LevelChunk sourceChunk, BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        // Reuses the chunk being scanned when the position lies inside it; otherwise getChunkNow
        // returns null for an unloaded chunk instead of loading it.
        LevelChunk target = sourceChunk.getPos().x() == chunkX && sourceChunk.getPos().z() == chunkZ
            ? sourceChunk
            : level.getChunkSource().getChunkNow(chunkX, chunkZ);
        return target == null ? null : target.getBlockState(pos);
    }

    private static boolean isLoadedAir(ServerLevel level, LevelChunk sourceChunk, BlockPos pos) {
        BlockState state = loadedBlockState(level, sourceChunk, pos);
        // An unloaded position counts as not air, so it never adds an opening.
        return state != null && state.isAir();
    }

    private static FeatureRegion around(String id, BlockPos origin, ModConfig.FeatureSettings settings) {
        // Offsets are added to the origin, so minYOffset is normally negative: origin (100,64,200)
        // with radius 5 and Y offsets -3 and 4 gives a box from (95,61,195) to (105,68,205).
        BlockPos min = origin.offset(-settings.radiusX, settings.minYOffset, -settings.radiusZ);
        BlockPos max = origin.offset(settings.radiusX, settings.maxYOffset, settings.radiusZ);
        return new FeatureRegion(id, min, max);
    }

    private record PendingRegion(ServerLevel level, FeatureRegion region) {
    }

    private record ChunkCoordinate(int x, int z) {
    }

    /**
     * nextIndex is the next position in chunks; every visited position raises either scannedLoaded
     * or skippedUnloaded, so their sum equals nextIndex.
     */
    private static final class ScanJob {
        private final ServerPlayer player;
        private final String dimension;
        private final List<ChunkCoordinate> chunks;
        private int nextIndex;
        private int scannedLoaded;
        private int skippedUnloaded;
        private int addedRegions;

        private ScanJob(ServerPlayer player, String dimension, List<ChunkCoordinate> chunks) {
            this.player = player;
            this.dimension = dimension;
            this.chunks = chunks;
        }

        private ScanStatus status() {
            return new ScanStatus(nextIndex, chunks.size(), scannedLoaded, skippedUnloaded, addedRegions);
        }
    }

    /**
     * processed is the number of positions visited so far and total is the full count from
     * startScan.
     */
    public record ScanStatus(int processed, int total, int loaded, int skippedUnloaded, int addedRegions) {
    }
}
