// Stand-in for Minecraft's Structure: a structure type in the server's registry.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
