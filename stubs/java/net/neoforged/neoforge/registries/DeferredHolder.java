// Stand-in for NeoForge 21.1's DeferredHolder: a holder known by key, bound when its registry is filled.
package net.neoforged.neoforge.registries;

import com.mojang.datafixers.util.Either;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private Holder<R> holder;

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    /** Stand-in hook: binds this holder to the registry's holder once the value is registered. */
    public final void bind(Registry<R> registry) {
        // NeoForge binds a holder on demand by looking its key up in the registry; here it stays
        // unbound until this is called, which DeferredRegister does right after registering.
        this.holder = registry.getHolder(key).orElseThrow(() -> new IllegalStateException("Not registered: " + key));
    }

    protected final Holder<R> holder() {
        if (holder == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) holder().value();
    }

    public R value() {
        return holder().value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Holder<R> getDelegate() {
        return holder();
    }

    public boolean isBound() {
        // Stays false before bind even when the value is registered, where NeoForge would first
        // try to bind.
        return holder != null && holder.isBound();
    }

    public Optional<T> asOptional() {
        return isBound() ? Optional.of(get()) : Optional.empty();
    }

    public boolean is(ResourceLocation id) {
        return id.equals(key.location());
    }

    public boolean is(ResourceKey<R> resourceKey) {
        return resourceKey == key || resourceKey.equals(key);
    }

    public boolean is(Predicate<ResourceKey<R>> filter) {
        return filter.test(key);
    }

    public boolean is(TagKey<R> tag) {
        return isBound() && holder.is(tag);
    }

    public boolean is(Holder<R> other) {
        return other.is(key);
    }

    public Stream<TagKey<R>> tags() {
        return isBound() ? holder.tags() : Stream.empty();
    }

    public Either<ResourceKey<R>, R> unwrap() {
        return Either.left(key);
    }

    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public Holder.Kind kind() {
        return Holder.Kind.REFERENCE;
    }

    public boolean canSerializeIn(HolderOwner<R> owner) {
        return isBound() && holder.canSerializeIn(owner);
    }

    public String getRegisteredName() {
        return key.location().toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof Holder<?> h && h.unwrapKey().map(k -> k.equals(key)).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
