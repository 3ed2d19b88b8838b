// Stand-in for Minecraft's BucketItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class BucketItem extends Item {
}
