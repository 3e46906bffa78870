// Replacement for DataFixerUpper's DataResult: a decoded/encoded value or an error message.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

    default <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return flatMap(value -> success(function.apply(value)));
    }

    R getOrThrow();

    record Success<R>(R value) implements DataResult<R> {
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
            return function.apply(value);
        }

        public R getOrThrow() {
            return value;
        }
    }

    /**
     * Unlike DataFixerUpper's error result, this one keeps no partial value and no lifecycle, so
     * flatMap passes on only the message.
     */
    record Error<R>(Supplier<String> message) implements DataResult<R> {
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
            return new Error<>(message);
        }

        public R getOrThrow() {
            throw new IllegalStateException(message.get());
        }
    }
}
