// Stand-in for Minecraft's ConfiguredFeature: placing it sets its block at the origin; ConfiguredFeatureMixin records it.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ConfiguredFeature<FC, F> {
    private final Block block;

    public ConfiguredFeature(Block block) {
        this.block = block;
    }

    /**
     * Sets one block and skips origins past the border, unlike Minecraft, which runs the
     * configured feature.
     */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!level.getLevel().getWorldBorder().isWithinBounds(origin)) {
            return false;
        }
        level.getLevel().setBlockAndUpdate(origin, block.defaultBlockState());
        return true;
    }
}
