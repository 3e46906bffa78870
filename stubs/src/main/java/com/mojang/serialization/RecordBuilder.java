// Replacement for DataFixerUpper's RecordBuilder: collects the fields of a map node while encoding.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        public DynamicOps<T> ops() {
            return ops;
        }

        public RecordBuilder<T> add(T key, T value) {
            entries.put(key, value);
            return this;
        }

        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.result().ifPresent(v -> entries.put(key, v));
            value.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        public DataResult<T> build(T prefix) {
            if (!errors.isEmpty()) {
                String message = String.join("; ", errors);
                return DataResult.error(() -> message);
            }
            Stream<Pair<T, T>> own = entries.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            if (prefix == null || prefix.equals(ops.empty())) {
                return DataResult.success(ops.createMap(own));
            }
            return ops.getMapValues(prefix).map(old -> ops.createMap(Stream.concat(old, own)));
        }
    }
}
