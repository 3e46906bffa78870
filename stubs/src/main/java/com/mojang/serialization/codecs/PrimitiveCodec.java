// Replacement for DataFixerUpper's PrimitiveCodec: a codec for one leaf value (number, boolean, string).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        if (prefix != null && !prefix.equals(ops.empty())) {
            return DataResult.error(() -> "Cannot write a primitive over a non-empty prefix: " + prefix);
        }
        return DataResult.success(write(ops, input));
    }
}
