// Stand-in for Minecraft's ChunkGenerator (the stand-in world is flat; nothing is generated).
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
