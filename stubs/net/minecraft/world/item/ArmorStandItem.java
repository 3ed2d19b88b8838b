// Stand-in for Minecraft's ArmorStandItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class ArmorStandItem extends Item {
}
