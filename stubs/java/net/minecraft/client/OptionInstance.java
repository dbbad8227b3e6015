// Stand-in for Minecraft 1.21.1's OptionInstance: a named value that can be read and set.
package net.minecraft.client;

import java.util.Objects;

public final class OptionInstance<T> {
    private final String caption;
    private final T initialValue;
    T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.initialValue = initialValue;
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = Objects.requireNonNull(value);
    }

    public String caption() {
        return caption;
    }

    @Override
    public String toString() {
        return caption;
    }
}
