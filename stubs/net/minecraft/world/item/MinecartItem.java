// Stand-in for Minecraft's MinecartItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class MinecartItem extends Item {
}
