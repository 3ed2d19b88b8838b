// Stand-in for Minecraft's StructureManager: structure starts of one level, referenced from every chunk they cover.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Map<Long, List<StructureStart>> startsByChunk = new HashMap<>();
    private final Map<Long, Map<Structure, LongSet>> references = new HashMap<>();

    /**
     * Here starts and chunk references live in this class's two maps and are filled only by this
     * method, unlike vanilla, which reads them from chunk data.
     */
    public void addStart(StructureStart start) {
        long startChunk = ChunkPos.pack(start.getChunkX(), start.getChunkZ());
        startsByChunk.computeIfAbsent(startChunk, key -> new ArrayList<>()).add(start);
        BoundingBox box = start.getBoundingBox();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                references.computeIfAbsent(ChunkPos.pack(x, z), key -> new HashMap<>())
                        .computeIfAbsent(start.getStructure(), key -> new LongOpenHashSet()).add(startChunk);
            }
        }
    }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        return references.getOrDefault(ChunkPos.pack(pos), Map.of());
    }

    public void fillStartsForStructure(Structure structure, LongSet startChunks, Consumer<StructureStart> consumer) {
        for (long chunk : startChunks) {
            startsByChunk.getOrDefault(chunk, List.of()).stream().filter(start -> start.getStructure() == structure).forEach(consumer);
        }
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        for (Map.Entry<Structure, LongSet> entry : getAllStructuresAt(pos).entrySet()) {
            List<StructureStart> starts = new ArrayList<>();
            fillStartsForStructure(entry.getKey(), entry.getValue(), starts::add);
            for (StructureStart start : starts) {
                BoundingBox box = start.getBoundingBox();
                if (pos.getX() >= box.minX() && pos.getX() <= box.maxX() && pos.getY() >= box.minY() && pos.getY() <= box.maxY()
                        && pos.getZ() >= box.minZ() && pos.getZ() <= box.maxZ()) {
                    return true;
                }
            }
        }
        return false;
    }
}
