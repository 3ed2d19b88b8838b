// Stand-in for Minecraft's HangingEntityItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
}
