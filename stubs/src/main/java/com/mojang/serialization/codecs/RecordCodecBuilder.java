// Replacement for DataFixerUpper's RecordCodecBuilder: builds a codec for an object from its fields' codecs and getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public abstract class RecordCodecBuilder<O, F> {

    // writes this part of the object O into the fields
    abstract <T> DataResult<Map<String, T>> encodePart(O object, DynamicOps<T> ops, Map<String, T> fields);

    // reads this part's value from the fields
    abstract <T> DataResult<F> decodePart(DynamicOps<T> ops, Map<String, T> fields);

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>() {
            <T> DataResult<Map<String, T>> encodePart(O object, DynamicOps<T> ops, Map<String, T> fields) {
                return codec.encode(getter.apply(object), ops, fields);
            }

            <T> DataResult<F> decodePart(DynamicOps<T> ops, Map<String, T> fields) {
                return codec.decode(ops, fields);
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new MapCodec<O>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return record.decodePart(ops, fields);
            }

            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> fields) {
                return record.encodePart(input, ops, fields);
            }
        }.codec();
    }

    // combines the parts: encodes each in turn; decodes each, then builds the result from their values
    static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> parts, Function<Object[], R> function) {
        return new RecordCodecBuilder<>() {
            <T> DataResult<Map<String, T>> encodePart(O object, DynamicOps<T> ops, Map<String, T> fields) {
                DataResult<Map<String, T>> result = DataResult.success(fields);
                for (RecordCodecBuilder<O, ?> part : parts) {
                    result = result.flatMap(f -> part.encodePart(object, ops, f));
                }
                return result;
            }

            <T> DataResult<R> decodePart(DynamicOps<T> ops, Map<String, T> fields) {
                // Decoding stops at the first part that fails and keeps only that part's message,
                // whereas DataFixerUpper's builder still decodes the other fields and joins all
                // their error messages.
                DataResult<Object[]> result = DataResult.success(new Object[parts.size()]);
                for (int i = 0; i < parts.size(); i++) {
                    int index = i;
                    result = result.flatMap(values -> parts.get(index).decodePart(ops, fields).map(value -> {
                        values[index] = value;
                        return values;
                    }));
                }
                return result.map(function);
            }
        };
    }

    /**
     * Only groups of one to four fields exist here, whereas DataFixerUpper's Instance has group
     * overloads for up to sixteen fields.
     */
    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(t1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(t1, t2);
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new P4<>(t1, t2, t3, t4);
        }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> function) {
            return combine(List.of(t1), v -> function.apply((T1) v[0]));
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> function) {
            return combine(List.of(t1, t2), v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return combine(List.of(t1, t2, t3), v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function4<T1, T2, T3, T4, R> function) {
            return combine(List.of(t1, t2, t3, t4), v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }
}
