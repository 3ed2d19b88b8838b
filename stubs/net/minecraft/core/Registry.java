// Stand-in for Minecraft's Registry: ids to values and back, a default for unknown ids, and tags read from data/<ns>/tags/.
package net.minecraft.core;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Runnable bootstrap;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Identifier>> tags = new HashMap<>();
    private boolean bootstrapped;

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    private void bootstrap() {
        if (!bootstrapped && bootstrap != null) {
            bootstrapped = true;
            bootstrap.run();
        }
    }

    public Identifier getKey(T value) {
        bootstrap();
        Identifier id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    public T getValue(Identifier id) {
        bootstrap();
        T value = byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    public Set<Identifier> keySet() {
        bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Holder<T> wrapAsHolder(T value) {
        return new Holder<>(value, this);
    }

    boolean isInTag(TagKey<T> tag, T value) {
        // A tag is read from the class path on its first query and then cached for good, whereas
        // Minecraft binds tags from data packs on each reload.
        return tags.computeIfAbsent(tag, this::readTag).contains(getKey(value));
    }

    // Every data/<namespace>/tags/<registry path>/<tag path>.json on the class path adds its "values".
    private Set<Identifier> readTag(TagKey<T> tag) {
        Set<Identifier> values = new HashSet<>();
        String name = "data/" + tag.location().getNamespace() + "/tags/" + key.identifier().getPath() + "/" + tag.location().getPath() + ".json";
        try {
            for (URL url : Collections.list(Registry.class.getClassLoader().getResources(name))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // Every entry is read as a plain id string, whereas Minecraft's tag files also
                    // allow "#" tag references, object entries with "required", and "replace".
                    JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")
                            .forEach(value -> values.add(Identifier.parse(value.getAsString())));
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read tag " + name, exception);
        }
        return values;
    }
}
