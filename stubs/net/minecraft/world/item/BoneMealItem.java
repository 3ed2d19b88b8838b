// Stand-in for Minecraft's BoneMealItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class BoneMealItem extends Item {
}
