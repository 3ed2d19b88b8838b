/*
 * Stores a feature's protected box as two inclusive corners and persists it through CODEC under
 * the keys feature, min and max.
 */
package de.selrivik.structuralsafety.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** The protected region around a placed feature; min and max are inclusive corners. */
public record FeatureRegion(String featureId, BlockPos min, BlockPos max) {
    public static final Codec<FeatureRegion> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("feature").forGetter(FeatureRegion::featureId),
            BlockPos.CODEC.fieldOf("min").forGetter(FeatureRegion::min),
            BlockPos.CODEC.fieldOf("max").forGetter(FeatureRegion::max)
    ).apply(instance, FeatureRegion::new));

    public boolean contains(BlockPos pos) {
        // Inclusive at both ends: with min (0,0,0) and max (2,2,2), the position (2,2,2) is inside
        // and (3,0,0) is not.
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    public BoundingBox boundingBox() {
        // BoundingBox also takes inclusive corners, so the box covers the same blocks that
        // contains accepts.
        return new BoundingBox(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }
}
