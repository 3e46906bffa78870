// Replacement for DataFixerUpper's Codec: encodes a value into a DynamicOps tree (JSON here) and decodes it back.
package com.mojang.serialization;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + fields) : self.parse(ops, value);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) {
                return self.encodeStart(ops, input).map(value -> put(fields, name, value));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    // A map node whose keys are encoded with keyCodec as strings.
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                DataResult<Map<String, T>> result = DataResult.success(new LinkedHashMap<>());
                for (Map.Entry<K, V> e : input.entrySet()) {
                    result = result.flatMap(fields -> keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue)
                            .flatMap(key -> valueCodec.encodeStart(ops, e.getValue()).map(value -> put(fields, key, value))));
                }
                return result.map(ops::createMap);
            }

            // Decoding stops at the first key or value that fails and returns that error with no
            // partial map, whereas DataFixerUpper's unboundedMap keeps the entries that did decode
            // as a partial result.
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(fields -> {
                    DataResult<Map<K, V>> result = DataResult.success(new LinkedHashMap<>());
                    for (Map.Entry<String, T> e : fields.entrySet()) {
                        result = result.flatMap(map -> keyCodec.parse(ops, ops.createString(e.getKey()))
                                .flatMap(key -> valueCodec.parse(ops, e.getValue()).map(value -> put(map, key, value))));
                    }
                    return result.map(Collections::unmodifiableMap);
                });
            }
        };
    }

    private static <K, V> Map<K, V> put(Map<K, V> map, K key, V value) {
        map.put(key, value);
        return map;
    }

    // A leaf value: read and written by the ops (the casts only drop the ops' node type, which the lambdas don't name).
    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, Object, DataResult<A>> read, BiFunction<DynamicOps<Object>, A, Object> write) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, input));
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input);
            }
        };
    }

    Codec<Boolean> BOOL = primitive(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = primitive((ops, input) -> ops.getNumberValue(input).map(Number::intValue), DynamicOps::createNumeric);
    Codec<Double> DOUBLE = primitive((ops, input) -> ops.getNumberValue(input).map(Number::doubleValue), DynamicOps::createNumeric);
    Codec<String> STRING = primitive(DynamicOps::getStringValue, DynamicOps::createString);
}
