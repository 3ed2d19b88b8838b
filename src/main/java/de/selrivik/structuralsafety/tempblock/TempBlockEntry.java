/*
 * Records one temporarily placed block by its position, its placement time in epoch milliseconds,
 * its block registry id and the owner's UUID string.
 */
package de.selrivik.structuralsafety.tempblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record TempBlockEntry(BlockPos pos, long placementTime, String blockId, String owner) {
    /**
     * Only pos and time are required, and a missing block or owner decodes as an empty string,
     * which the expiry check treats as a config-migrated entry.
     */
    public static final Codec<TempBlockEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(TempBlockEntry::pos),
            Codec.LONG.fieldOf("time").forGetter(TempBlockEntry::placementTime),
            Codec.STRING.optionalFieldOf("block", "").forGetter(TempBlockEntry::blockId),
            Codec.STRING.optionalFieldOf("owner", "").forGetter(TempBlockEntry::owner)).apply(instance, TempBlockEntry::new));
}
