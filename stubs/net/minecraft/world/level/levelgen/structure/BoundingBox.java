// Stand-in for Minecraft's BoundingBox: inclusive block bounds with value equality.
package net.minecraft.world.level.levelgen.structure;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}
