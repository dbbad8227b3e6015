// Working replacement for DataFixerUpper's Dynamic: a value together with its format.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public Dynamic(DynamicOps<T> ops) { this(ops, ops.empty()); }

    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }
    public <U> U convert(DynamicOps<U> other) { return ops.convertTo(other, value); }
}
