// Stand-in for Minecraft's Inventory: the player's held item.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private ItemStack selected = ItemStack.EMPTY;

    public ItemStack getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(ItemStack stack) {
        selected = stack;
    }
}
