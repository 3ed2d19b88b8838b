// Stand-in for DataFixerUpper's MapCodec: one named field of a record codec, required or with a default.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Codec<A> codec;
    private final String name;
    private final A defaultValue;

    MapCodec(Codec<A> codec, String name, A defaultValue) {
        this.codec = codec;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public void encode(A value, JsonObject json) {
        json.add(name, codec.encode(value));
    }

    public A decode(JsonObject json) {
        if (!json.has(name)) {
            if (defaultValue == null) {
                // Throws here, where DataFixerUpper reports an absent required key as an error
                // DataResult.
                throw new IllegalStateException("No key " + name + " in " + json);
            }
            return defaultValue;
        }
        return codec.decode(json.get(name));
    }
}
