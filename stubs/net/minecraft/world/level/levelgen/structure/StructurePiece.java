// Stand-in for Minecraft's StructurePiece: one piece box of a placed structure.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    private final BoundingBox box;

    public StructurePiece(BoundingBox box) {
        this.box = box;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }
}
