/*
 * Decides whether a block position is protected and finds safe escape points. findProtectionAt
 * tries test mode, then feature regions, then registered structures, and returns the first hit.
 * Each lookup, including one that finds nothing, is timed and recorded in the metrics through the
 * finally block. The escape search walks rings around the start and accepts a surface block only
 * if findProtectionAt reports nothing there and the block passes floor, space, fluid and fire
 * checks.
 */
package de.selrivik.structuralsafety.protection;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionMetrics;
import de.selrivik.structuralsafety.feature.FeatureRegion;
import de.selrivik.structuralsafety.feature.FeatureRegionManager;
import de.selrivik.structuralsafety.test.TechnicalTestMode;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class StructureProtection {
    private StructureProtection() {
    }

    public enum Kind {
        STRUCTURE,
        FEATURE
    }

    /**
     * Which source matched, its identifier, and the box that contained the position (a structure
     * box may already be extended downward).
     */
    public record ProtectionHit(Kind kind, String id, BoundingBox box) {
    }

    public static boolean isPosProtected(ServerLevel world, BlockPos pos, boolean ignoredPlayerFlag) {
        return findProtectionAt(world, pos) != null;
    }

    public static ProtectionHit findProtectionAt(ServerLevel world, BlockPos pos) {
        long started = System.nanoTime();
        ProtectionHit result = null;
        try {
            result = TechnicalTestMode.findProtectionAt(world, pos);
            if (result != null) {
                return result;
            }

            result = findFeatureAt(world, pos);
            if (result != null) {
                return result;
            }

            result = findStructureProtectionAt(world, pos);
            return result;
        } finally {
            // Runs on every return path, recording whichever result was assigned last together
            // with the elapsed nanoseconds.
            ProtectionMetrics.recordLookup(result, System.nanoTime() - started);
        }
    }

    private static ProtectionHit findFeatureAt(ServerLevel world, BlockPos pos) {
        for (FeatureRegion region : FeatureRegionManager.data(world).at(pos)) {
            // A region counts only if its feature is enabled and its own contains check accepts
            // pos; the first such region wins.
            if (ModConfig.isFeatureEnabled(region.featureId()) && region.contains(pos)) {
                return new ProtectionHit(Kind.FEATURE, region.featureId(), region.boundingBox());
            }
        }

        return null;
    }

    private static ProtectionHit findStructureProtectionAt(ServerLevel world, BlockPos pos) {
        Registry<Structure> registry = world.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Map<Structure, LongSet> references = world.structureManager().getAllStructuresAt(pos);

        for (Map.Entry<Structure, LongSet> entry : references.entrySet()) {
            Structure structure = entry.getKey();
            Identifier identifier = registry.getKey(structure);
            if (identifier == null) {
                continue;
            }

            String id = identifier.toString();
            // A structure is protected if its config entry is true or it carries the protected
            // tag; a false config entry does not remove protection given by the tag.
            if (!ModConfig.STRUCTURE_SETTINGS.getOrDefault(id, false)
                    && !registry.wrapAsHolder(structure).is(StructuralSafety.PROTECTED_TAG)) {
                continue;
            }

            int depth = ModConfig.DEEP_STRUCTURES.getOrDefault(id, 0);
            // A one-element array lets the callback store its result; once set, later starts are
            // ignored.
            ProtectionHit[] found = new ProtectionHit[1];
            world.structureManager().fillStartsForStructure(structure, entry.getValue(), start -> {
                if (found[0] != null || !start.isValid()) {
                    return;
                }

                BoundingBox matching = matchingBox(start, pos, id, depth);
                if (matching != null) {
                    found[0] = new ProtectionHit(Kind.STRUCTURE, id, matching);
                }
            });

            if (found[0] != null) {
                return found[0];
            }
        }

        return null;
    }

    private static BoundingBox matchingBox(StructureStart start, BlockPos pos, String id, int depth) {
        // Sprawling structures are protected by their whole bounding box, others piece by piece.
        if (ModConfig.SPRAWLING_STRUCTURES.contains(id)) {
            // Example: with depth 10, a box whose minY is 40 is tested from Y 30 upward.
            BoundingBox box = extendDown(start.getBoundingBox(), depth);
            return contains(box, pos) ? box : null;
        }

        // Only the first piece whose extended box holds pos is returned, so the hit's box covers
        // one piece, not the whole structure.
        for (StructurePiece piece : start.getPieces()) {
            BoundingBox box = extendDown(piece.getBoundingBox(), depth);
            if (contains(box, pos)) {
                return box;
            }
        }

        return null;
    }

    private static BoundingBox extendDown(BoundingBox box, int depth) {
        // A depth of zero or below leaves the box unchanged.
        if (depth <= 0) {
            return box;
        }

        return new BoundingBox(
                box.minX(),
                box.minY() - depth,
                box.minZ(),
                box.maxX(),
                box.maxY(),
                box.maxZ()
        );
    }

    private static boolean contains(BoundingBox box, BlockPos pos) {
        // All bounds are inclusive on all three axes.
        return pos.getX() >= box.minX()
                && pos.getX() <= box.maxX()
                && pos.getY() >= box.minY()
                && pos.getY() <= box.maxY()
                && pos.getZ() >= box.minZ()
                && pos.getZ() <= box.maxZ();
    }

    public static String findStructureAt(ServerLevel world, BlockPos pos) {
        ProtectionHit hit = findProtectionAt(world, pos);
        return hit == null ? null : hit.id();
    }

    public static BlockPos findSafeEscapePosition(ServerLevel world, BlockPos startPos) {
        // Search square rings of growing radius around the start, sampling every fourth block.
        for (int radius = 4; radius <= 96; radius += 4) {
            for (int offset = -radius; offset <= radius; offset += 4) {
                BlockPos north = safeSurfaceAt(world, startPos.getX() + offset, startPos.getZ() - radius);
                if (north != null) {
                    return north;
                }

                BlockPos south = safeSurfaceAt(world, startPos.getX() + offset, startPos.getZ() + radius);
                if (south != null) {
                    return south;
                }
            }

            for (int offset = -radius + 4; offset <= radius - 4; offset += 4) {
                BlockPos west = safeSurfaceAt(world, startPos.getX() - radius, startPos.getZ() + offset);
                if (west != null) {
                    return west;
                }

                BlockPos east = safeSurfaceAt(world, startPos.getX() + radius, startPos.getZ() + offset);
                if (east != null) {
                    return east;
                }
            }
        }

        return null;
    }

    private static BlockPos safeSurfaceAt(ServerLevel world, int x, int z) {
        // x >> 4 and z >> 4 give the chunk coordinates; getChunkNow returns null for an unloaded
        // chunk.
        if (world.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) {
            return null; // Never force-load areas just to search for an escape point.
        }

        // This heightmap ignores leaves, so the candidate is the first position above the highest
        // motion-blocking non-leaf block, where the player's feet would be.
        int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos candidate = new BlockPos(x, y, z);
        return isSafeForPlayer(world, candidate) ? candidate : null;
    }

    private static boolean isSafeForPlayer(ServerLevel world, BlockPos pos) {
        if (!world.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }

        // Both the feet and the head block must lie outside every protected area.
        if (findProtectionAt(world, pos) != null || findProtectionAt(world, pos.above()) != null) {
            return false;
        }

        BlockState floor = world.getBlockState(pos.below());
        // A floor with no collision shape, such as air or grass, cannot carry the player.
        if (floor.getCollisionShape(world, pos.below()).isEmpty()) {
            return false;
        }

        if (floor.is(Blocks.LAVA) || floor.is(Blocks.FIRE) || floor.is(Blocks.MAGMA_BLOCK)
                || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE)
                || floor.is(Blocks.CACTUS) || floor.is(Blocks.SWEET_BERRY_BUSH)) {
            return false;
        }

        BlockState feet = world.getBlockState(pos);
        BlockState head = world.getBlockState(pos.above());
        // Feet and head need no collision, no fluid and no fire.
        return feet.getCollisionShape(world, pos).isEmpty()
                && head.getCollisionShape(world, pos.above()).isEmpty()
                && feet.getFluidState().isEmpty()
                && head.getFluidState().isEmpty()
                && !feet.is(Blocks.FIRE)
                && !head.is(Blocks.FIRE);
    }
}
