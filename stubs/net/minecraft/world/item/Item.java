// Stand-in for Minecraft's Item: carries its item tags.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Item {
    private final Set<TagKey<Item>> tags;

    @SafeVarargs
    public Item(TagKey<Item>... tags) {
        this.tags = Set.of(tags);
    }

    /**
     * Tags are fixed at construction here, not loaded from data packs as in vanilla.
     */
    public boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }
}
