/*
 * Holds a level's recorded feature regions as saved data, stored through the codec as a "regions"
 * list. Alongside the list it keeps two in-memory helpers that are never serialized: a map from
 * packed chunk coordinates to the regions whose x/z extent reaches that chunk, and a set that
 * rejects repeated regions. Loading rebuilds the chunk index from the list. add extends the list,
 * set and index together and then marks the data dirty, which lets the new region reach disk.
 */
package de.selrivik.structuralsafety.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class FeatureRegionData extends SavedData {
    /**
     * A save without the "regions" field decodes as an empty list.
     */
    public static final Codec<FeatureRegionData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            FeatureRegion.CODEC.listOf().optionalFieldOf("regions", List.of()).forGetter(data -> data.regions)
    ).apply(instance, FeatureRegionData::new));

    public static final SavedDataType<FeatureRegionData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("structuralsafety", "feature_regions"),
            FeatureRegionData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_STRUCTURE_FEATURE_INDICES
    );

    private final List<FeatureRegion> regions;
    /**
     * A region spanning several chunks is listed under each of them; the height is ignored.
     */
    private final Map<Long, List<FeatureRegion>> byChunk = new HashMap<>();

    private final Set<FeatureRegion> uniqueRegions = new HashSet<>();

    public FeatureRegionData() {
        this(List.of());
    }

    /**
     * The incoming list is copied into an ArrayList so that add can append to it, since the
     * no-argument path passes an immutable List.of().
     */
    private FeatureRegionData(List<FeatureRegion> regions) {
        this.regions = new ArrayList<>(regions);
        this.uniqueRegions.addAll(regions);
        rebuildIndex();
    }

    /**
     * Gives only candidates for the whole chunk column, as the stored list itself rather than a
     * copy; an empty list stands for none.
     */
    public List<FeatureRegion> at(BlockPos pos) {
        List<FeatureRegion> regions = byChunk.get(ChunkPos.pack(pos));
        if (regions == null || regions.isEmpty()) {
            return List.of();
        }

        return regions;
    }

    /**
     * The chunk list can hold regions of other features and regions that only touch the column, so
     * both the ID and the region's own bounds are checked.
     */
    public boolean contains(String featureId, BlockPos pos) {
        for (FeatureRegion region : at(pos)) {
            if (region.featureId().equals(featureId) && region.contains(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A region that equals one already held returns false, and nothing is indexed or marked dirty.
     */
    public boolean add(FeatureRegion region) {
        if (!uniqueRegions.add(region)) {
            return false;
        }

        regions.add(region);
        index(region);
        setDirty();
        return true;
    }

    public int size() {
        return regions.size();
    }

    private void rebuildIndex() {
        byChunk.clear();
        for (FeatureRegion region : regions) {
            index(region);
        }
    }

    /**
     * Shifting right by 4 floors a block coordinate to its 16-block chunk, including negatives (-1
     * >> 4 = -1). A region from x 10 to 40 and z 0 to 5 covers chunks x 0 to 2 at z 0, so it gets
     * three index entries.
     */
    private void index(FeatureRegion region) {
        int minChunkX = region.min().getX() >> 4;
        int maxChunkX = region.max().getX() >> 4;
        int minChunkZ = region.min().getZ() >> 4;
        int maxChunkZ = region.max().getZ() >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                byChunk.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), ignored -> new ArrayList<>()).add(region);
            }
        }
    }
}
