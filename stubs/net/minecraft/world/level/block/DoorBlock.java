// Stand-in for Minecraft's DoorBlock (a block that a player may use in protected areas).
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
}
