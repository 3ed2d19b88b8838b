// Stand-in for Minecraft's FenceGateBlock (a block that a player may use in protected areas).
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
}
