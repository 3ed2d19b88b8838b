// Stand-in for Minecraft's ChestMenu: a chest-like menu over a container.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final SimpleContainer container;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, SimpleContainer container, int rows) {
        super(type, containerId);
        this.container = container;
    }

    public SimpleContainer getContainer() {
        return container;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Shift-clicks move nothing here, while Minecraft's chest menu moves the stack between
        // chest and inventory.
        return ItemStack.EMPTY;
    }
}
