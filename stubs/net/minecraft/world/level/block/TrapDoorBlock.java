// Stand-in for Minecraft's TrapDoorBlock (a block that a player may use in protected areas).
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
}
