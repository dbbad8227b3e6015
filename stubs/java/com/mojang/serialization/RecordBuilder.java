// Working replacement for DataFixerUpper's RecordBuilder: collects fields, then merges them into a map.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();
    RecordBuilder<T> add(T key, T value);
    RecordBuilder<T> add(T key, DataResult<T> value);
    RecordBuilder<T> withErrorsFrom(DataResult<?> result);
    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }
    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }
    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) { return add(key, encoder.encodeStart(ops(), value)); }
    default DataResult<T> build(DataResult<T> prefix) { return prefix.flatMap(this::build); }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private String error;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override public DynamicOps<T> ops() { return ops; }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            fields.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.result().ifPresent(v -> fields.put(key, v));
            value.error().ifPresent(e -> error = error == null ? e.message() : error + "; " + e.message());
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> error = error == null ? e.message() : error + "; " + e.message());
            return this;
        }

        /**
         * Unlike DataFixerUpper's builder, which starts empty and error-free again after build,
         * this one keeps its fields and error, so a second build repeats them.
         */
        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged = ops.mergeToMap(prefix, fields);
            if (error == null) return merged;
            String msg = error;
            return DataResult.error(() -> msg, merged.resultOrPartial().orElse(prefix));
        }
    }
}
