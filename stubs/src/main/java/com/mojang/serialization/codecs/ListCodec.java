// Replacement for DataFixerUpper's ListCodec: a list of values encoded as a list node.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;

public record ListCodec<A>(Codec<A> elementCodec) implements Codec<List<A>> {

    public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
        List<T> out = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (A a : input) {
            DataResult<T> r = elementCodec.encodeStart(ops, a);
            r.result().ifPresent(out::add);
            r.error().ifPresent(e -> errors.add(e.message()));
        }
        if (!errors.isEmpty()) {
            return DataResult.error(() -> String.join("; ", errors));
        }
        return DataResult.success(ops.createList(out.stream()));
    }

    public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<A> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            stream.forEach(t -> {
                DataResult<A> r = elementCodec.parse(ops, t);
                r.result().ifPresent(out::add);
                r.error().ifPresent(e -> errors.add(e.message()));
            });
            Pair<List<A>, T> value = Pair.of(List.copyOf(out), input);
            return errors.isEmpty() ? DataResult.success(value) : DataResult.error(() -> String.join("; ", errors), value);
        });
    }

    @Override
    public String toString() {
        return "ListCodec[" + elementCodec + "]";
    }
}
