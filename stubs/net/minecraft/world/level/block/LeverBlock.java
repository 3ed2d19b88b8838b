// Stand-in for Minecraft's LeverBlock (a block that a player may use in protected areas).
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
}
