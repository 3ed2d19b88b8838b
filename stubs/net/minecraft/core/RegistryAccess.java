// Stand-in for Minecraft's RegistryAccess: the server's dynamic registries by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * A mutable registry map, unlike Minecraft's RegistryAccess, which has no add.
 */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(ResourceKey<Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.identifier());
        }
        return registry;
    }
}
