// Stand-in for Minecraft's StructureStart: a placed structure with its pieces; its box encloses them all.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    private final Structure structure;
    private final int chunkX;
    private final int chunkZ;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, int chunkX, int chunkZ, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.pieces = pieces;
    }

    public Structure getStructure() {
        return structure;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public BoundingBox getBoundingBox() {
        return pieces.stream().map(StructurePiece::getBoundingBox).reduce((a, b) -> new BoundingBox(
                Math.min(a.minX(), b.minX()), Math.min(a.minY(), b.minY()), Math.min(a.minZ(), b.minZ()),
                Math.max(a.maxX(), b.maxX()), Math.max(a.maxY(), b.maxY()), Math.max(a.maxZ(), b.maxZ()))).orElseThrow();
    }
}
