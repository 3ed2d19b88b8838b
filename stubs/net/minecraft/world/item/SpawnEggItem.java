// Stand-in for Minecraft's SpawnEggItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
}
