// Stand-in for Minecraft's BuiltInRegistries: blocks and items, where unknown ids give air.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Identifier AIR = Identifier.withDefaultNamespace("air");
    // Looking anything up first makes sure the Items class (and with it Blocks) has registered everything.
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, AIR, () -> Items.AIR.hashCode());
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, AIR, () -> Items.AIR.hashCode());

    private BuiltInRegistries() {
    }
}
