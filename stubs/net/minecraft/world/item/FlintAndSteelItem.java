// Stand-in for Minecraft's FlintAndSteelItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
}
