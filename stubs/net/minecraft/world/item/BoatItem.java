// Stand-in for Minecraft's BoatItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class BoatItem extends Item {
}
