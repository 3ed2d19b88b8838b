// Stand-in for Minecraft's Holder: a registry value that can be tested against tags.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public record Holder<T>(T value, Registry<T> registry) {
    public static <T> Holder<T> direct(T value) {
        return new Holder<>(value, null);
    }

    public boolean is(TagKey<T> tag) {
        return registry != null && registry.isInTag(tag, value);
    }
}
