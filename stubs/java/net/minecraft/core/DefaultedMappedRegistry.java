// Stand-in for Minecraft 1.21.1's DefaultedMappedRegistry: unknown keys and values fall back to the default entry.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusive) {
        super(key, lifecycle, intrusive);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override public ResourceLocation getDefaultKey() { return defaultKey; }

    private T defaultValue() { return super.get(defaultKey); }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation l = super.getKey(value);
        return l != null ? l : defaultKey;
    }

    @Override
    public T get(ResourceLocation location) {
        T t = super.get(location);
        return t != null ? t : defaultValue();
    }

    @Override
    public T get(ResourceKey<T> key) {
        T t = super.get(key);
        return t != null ? t : defaultValue();
    }

    @Override
    public Optional<T> getOptional(ResourceLocation location) { return Optional.ofNullable(super.get(location)); }

    @Override
    public Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(super.get(key)); }

    @Override
    public T byId(int id) {
        T t = super.byId(id);
        return t != null ? t : defaultValue();
    }

    /**
     * This only passes through the base registry's result, so an empty registry gives an empty
     * Optional here, while Minecraft's defaulted registry falls back to its default entry.
     */
    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) { return super.getRandom(random); }
}
