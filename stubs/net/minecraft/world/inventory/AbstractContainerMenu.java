// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
    }

    /** Clicks outside the menu's own slots (the player's inventory) change nothing in the stand-in. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
    }

    public abstract ItemStack quickMoveStack(Player player, int slot);

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void broadcastChanges() {
    }
}
