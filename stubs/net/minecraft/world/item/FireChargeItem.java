// Stand-in for Minecraft's FireChargeItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class FireChargeItem extends Item {
}
