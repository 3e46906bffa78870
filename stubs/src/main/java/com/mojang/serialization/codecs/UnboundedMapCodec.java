// Replacement for DataFixerUpper's UnboundedMapCodec: a map with any keys encoded as a map node.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {

    public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
        RecordBuilder<T> builder = ops.mapBuilder();
        for (Map.Entry<K, V> e : input.entrySet()) {
            DataResult<T> key = keyCodec.encodeStart(ops, e.getKey());
            builder.withErrorsFrom(key);
            key.result().ifPresent(k -> builder.add(k, elementCodec.encodeStart(ops, e.getValue())));
        }
        return builder.build(prefix);
    }

    public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).flatMap(entries -> {
            Map<K, V> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            entries.forEach(p -> {
                DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                DataResult<V> v = elementCodec.parse(ops, p.getSecond());
                k.error().ifPresent(e -> errors.add(e.message()));
                v.error().ifPresent(e -> errors.add(e.message()));
                if (k.isSuccess() && v.isSuccess()) {
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
            });
            Pair<Map<K, V>, T> value = Pair.of(Collections.unmodifiableMap(out), input);
            return errors.isEmpty() ? DataResult.success(value) : DataResult.error(() -> String.join("; ", errors), value);
        });
    }

    @Override
    public String toString() {
        return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
    }
}
