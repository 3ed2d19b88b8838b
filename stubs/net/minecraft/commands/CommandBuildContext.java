// Stand-in for Minecraft's CommandBuildContext (the block and item arguments read the built-in registries).
package net.minecraft.commands;

public class CommandBuildContext {
}
