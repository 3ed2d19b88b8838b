/*
 * Keeps a per-level saved list of temporarily placed blocks, along with a map from packed position
 * to entry for fast lookup. put and remove change the list and the map together, so there is at
 * most one entry per position. Both mark the data dirty only when something changes, so the game
 * writes it out with the level. The constructor rebuilds the map from the loaded list.
 */
package de.selrivik.structuralsafety.tempblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class TempBlockData extends SavedData {
    /**
     * Reads and writes the entries under "blocks", with an absent key decoding as an empty list,
     * then builds the object through the private constructor.
     */
    public static final Codec<TempBlockData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            TempBlockEntry.CODEC.listOf().optionalFieldOf("blocks", List.of()).forGetter(data -> data.blocks)).apply(instance, TempBlockData::new));
    /**
     * Binds the storage id, the empty-data factory and the codec; TempBlockManager.data passes
     * this to computeIfAbsent.
     */
    public static final SavedDataType<TempBlockData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("structuralsafety", "temporary_blocks"),
            TempBlockData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_STRUCTURE_FEATURE_INDICES);

    private final List<TempBlockEntry> blocks;
    // Index of the entries above, keyed by packed block position
    private final Map<Long, TempBlockEntry> byPosition = new HashMap<>();

    public TempBlockData() {
        this(List.of());
    }

    private TempBlockData(List<TempBlockEntry> blocks) {
        // Copies into an ArrayList so put and remove can change it even when given the immutable
        // List.of().
        this.blocks = new ArrayList<>(blocks);
        for (TempBlockEntry entry : this.blocks) {
            byPosition.put(entry.pos().asLong(), entry);
        }
    }

    public TempBlockEntry get(BlockPos pos) {
        return byPosition.get(pos.asLong());
    }

    public void put(TempBlockEntry entry) {
        // If an entry already sits at this position, it is dropped from the list so the list stays
        // in step with the map, and the new entry goes to the end.
        TempBlockEntry previous = byPosition.put(entry.pos().asLong(), entry);
        if (previous != null) {
            blocks.remove(previous);
        }
        blocks.add(entry);
        setDirty();
    }

    public TempBlockEntry remove(BlockPos pos) {
        TempBlockEntry removed = byPosition.remove(pos.asLong());
        if (removed != null) {
            blocks.remove(removed);
            setDirty();
        }
        return removed;
    }

    public List<TempBlockEntry> entries() {
        // Returns the live list, so code that removes entries while iterating must copy it first,
        // as expireLoaded does.
        return blocks;
    }
}
