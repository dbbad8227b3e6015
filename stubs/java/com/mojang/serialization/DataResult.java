// Working replacement for DataFixerUpper's DataResult: a result or an error message (with an optional partial result).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * A result is a Success holding a value or an Error holding a lazily built message and an optional
 * partial value; unlike DataFixerUpper's DataResult, neither records a Lifecycle.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) { return new Success<>(result); }
    /**
     * The lifecycle argument is ignored here, as it is in error(message, lifecycle);
     * DataFixerUpper stores it on the result.
     */
    static <R> DataResult<R> success(R result, Lifecycle lifecycle) { return new Success<>(result); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }
    static <R> DataResult<R> error(Supplier<String> message, Lifecycle lifecycle) { return error(message); }

    Optional<R> result();
    Optional<Error<R>> error();
    Optional<R> resultOrPartial();
    <R2> DataResult<R2> map(Function<? super R, ? extends R2> f);
    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f);
    DataResult<R> mapError(UnaryOperator<String> f);
    DataResult<R> setPartial(R partial);

    default boolean isSuccess() { return this instanceof Success; }
    default boolean isError() { return this instanceof Error; }
    default boolean hasResultOrPartial() { return resultOrPartial().isPresent(); }
    /**
     * Always stable, and the two setters below return this result unchanged; DataFixerUpper
     * returns and updates the Lifecycle stored on the result.
     */
    default Lifecycle lifecycle() { return Lifecycle.stable(); }
    default DataResult<R> setLifecycle(Lifecycle lifecycle) { return this; }
    default DataResult<R> addLifecycle(Lifecycle lifecycle) { return this; }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return resultOrPartial();
    }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    default <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
        Optional<R> r = resultOrPartial();
        if (r.isPresent()) return r.get();
        throw exception.apply(((Error<R>) this).message());
    }

    default R getPartialOrThrow() { return getPartialOrThrow(IllegalStateException::new); }
    default R partialOrThrow() { return getPartialOrThrow(); }
    default R orElse(R other) { return result().orElse(other); }
    default R orElseGet(Supplier<? extends R> other) { return result().isPresent() ? result().get() : other.get(); }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    default DataResult<R> promotePartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
            if (e.partialValue().isPresent()) return success(e.partialValue().get());
        }
        return this;
    }

    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> f, DataResult<R2> other) {
        return flatMap(a -> other.map(b -> f.apply(a, b)));
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.ofNullable(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public Optional<R> resultOrPartial() { return Optional.ofNullable(value); }
        @Override public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) { return new Success<>(f.apply(value)); }
        @Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) { return f.apply(value); }
        @Override public DataResult<R> mapError(UnaryOperator<String> f) { return this; }
        @Override public DataResult<R> setPartial(R partial) { return this; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public Optional<R> resultOrPartial() { return partialValue; }

        @Override
        public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
            return new Error<>(messageSupplier, partialValue.map(f));
        }

        @Override
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<R2> second = f.apply(partialValue.get());
            String first = message();
            return second.error().<DataResult<R2>>map(e -> new Error<>(() -> first + "; " + e.message(), e.partialValue()))
                    .orElseGet(() -> new Error<>(messageSupplier, second.result()));
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> f) { return new Error<>(() -> f.apply(message()), partialValue); }

        @Override
        public DataResult<R> setPartial(R partial) { return new Error<>(messageSupplier, Optional.of(partial)); }

        @Override
        public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
