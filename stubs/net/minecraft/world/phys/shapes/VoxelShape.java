// Stand-in for Minecraft's VoxelShape: only whether a block has a collision shape.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {
}
