// Working replacement for DataFixerUpper's DynamicOps: how one format (JSON, NBT) builds and reads values.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    T createString(String s);
    T createList(Stream<T> input);
    T createMap(Stream<Pair<T, T>> map);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    DataResult<T> mergeToList(T list, T value);
    DataResult<T> mergeToMap(T map, T key, T value);
    T remove(T input, String key);
    <U> U convertTo(DynamicOps<U> outOps, T input);

    default T emptyMap() { return createMap(Stream.empty()); }
    default T emptyList() { return createList(Stream.empty()); }
    default T createByte(byte v) { return createNumeric(v); }
    default T createShort(short v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    default T createBoolean(boolean v) { return createByte((byte) (v ? 1 : 0)); }
    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }
    default boolean compressMaps() { return false; }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    default Number getNumberValue(T input, Number fallback) { return getNumberValue(input).result().orElse(fallback); }

    default DataResult<List<T>> getList(T input) { return getStream(input).map(s -> s.collect(Collectors.toList())); }

    /**
     * A key that appears twice keeps its last value in this stub, while DataFixerUpper's getMap
     * returns an error for duplicate keys.
     */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(s -> {
            Map<T, T> m = new LinkedHashMap<>();
            s.forEach(p -> m.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(m, this);
        });
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(m -> {
            T v = m.get(key);
            return v == null ? DataResult.error(() -> "No element " + key + " in the map " + input) : DataResult.success(v);
        });
    }

    default T set(T input, String key, T value) { return mergeToMap(input, createString(key), value).result().orElse(input); }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> r = DataResult.success(map);
        for (Map.Entry<T, T> e : values.entrySet()) r = r.flatMap(m -> mergeToMap(m, e.getKey(), e.getValue()));
        return r;
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> r = DataResult.success(map);
        for (Pair<T, T> e : values.entries().toList()) r = r.flatMap(m -> mergeToMap(m, e.getFirst(), e.getSecond()));
        return r;
    }

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (prefix == null || prefix.equals(empty())) return DataResult.success(value);
        return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
    }

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
    }

    default <R> DataResult<R> withParser(Decoder<R> decoder, T input) { return decoder.parse(this, input); }
    default <E> Function<E, DataResult<T>> withEncoder(Encoder<E> encoder) { return e -> encoder.encodeStart(this, e); }
}
