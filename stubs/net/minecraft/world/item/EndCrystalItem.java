// Stand-in for Minecraft's EndCrystalItem (an item that changes the world when used on a block).
package net.minecraft.world.item;

public class EndCrystalItem extends Item {
}
