// Stand-in for Minecraft's ButtonBlock (a block that a player may use in protected areas).
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
}
