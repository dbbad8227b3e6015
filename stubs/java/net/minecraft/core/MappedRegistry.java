// Stand-in for Minecraft 1.21.1's MappedRegistry: keeps id <-> key <-> value and the holders; tags read lazily from data/*/tags.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.RandomSource;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Holder<T>>> tagCache = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> namedTags = new HashMap<>();
    private final Lookup<T> lookup = new Lookup<>(this);
    private final boolean hasIntrusiveHolders;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) { this(key, lifecycle, false); }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean hasIntrusiveHolders) {
        this.key = key;
        this.hasIntrusiveHolders = hasIntrusiveHolders;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Creates a holder whatever flag the constructor got, while the game throws here on a registry
     * built without intrusive holders.
     */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        return intrusive.computeIfAbsent(value, v -> Holder.Reference.createIntrusive(lookup, v));
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value, RegistrationInfo info) {
        if (byKey.containsKey(k)) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key.location());
        // A value with no intrusive holder falls back to a stand-alone one even when the intrusive
        // flag is set, where the game fails such a registration; nor is there any frozen-state
        // check, so registering stays open for good.
        Holder.Reference<T> ref = intrusive.remove(value);
        if (ref == null) ref = Holder.Reference.createStandAlone(lookup, k);
        ref.bindKey(k);
        ref.bindValue(value);
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(k.location(), ref);
        byKey.put(k, ref);
        byValue.put(value, ref);
        // Every cached tag is dropped, so the next tag query re-reads the tag files and can pick
        // up the entry just added.
        tagCache.clear();
        return ref;
    }

    @Override public boolean isEmpty() { return byKey.isEmpty(); }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }

    @Override
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override public int size() { return byKey.size(); }

    @Override public T get(ResourceKey<T> k) { return k == null ? null : value(byKey.get(k)); }
    @Override public T get(ResourceLocation l) { return l == null ? null : value(byLocation.get(l)); }

    private T value(Holder.Reference<T> r) { return r == null ? null : r.value(); }

    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> s = new LinkedHashSet<>();
        byKey.forEach((k, r) -> s.add(Map.entry(k, r.value())));
        return s;
    }

    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        return byId.isEmpty() ? Optional.empty() : Optional.of(byId.get(random.nextInt(byId.size())));
    }

    @Override public boolean containsKey(ResourceLocation l) { return byLocation.containsKey(l); }
    @Override public boolean containsKey(ResourceKey<T> k) { return byKey.containsKey(k); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) { return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation l) { return Optional.ofNullable(byLocation.get(l)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.direct(value);
    }

    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId).stream(); }

    @Override
    public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).toList().iterator(); }

    // Tags: members resolved from data/<ns>/tags/<registry path>/<path>.json on first use.
    public synchronized Set<Holder<T>> tagMembers(TagKey<T> tag) {
        Set<Holder<T>> s = tagCache.get(tag);
        if (s == null) {
            s = new LinkedHashSet<>(TagLoader.load(this, tag.location(), new HashSet<>()));
            tagCache.put(tag, s);
        }
        return s;
    }

    public boolean isInTag(TagKey<T> tag, Holder<T> holder) { return tagMembers(tag).contains(holder); }

    public Stream<TagKey<T>> tagsOf(Holder<T> holder) { return getTagNames().filter(t -> isInTag(t, holder)); }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        // Empty only when the tag resolves to no members and no tag file exists for it; an
        // existing file with no resolvable members still yields a set.
        return tagMembers(tag).isEmpty() && !TagLoader.exists(key, tag.location()) ? Optional.empty() : Optional.of(getOrCreateTag(tag));
    }

    @Override
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return namedTags.computeIfAbsent(tag, t -> new HolderSet.Named<>(lookup, t, () -> List.copyOf(tagMembers(t))));
    }

    @Override
    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() { return getTagNames().map(t -> Pair.of(t, getOrCreateTag(t))); }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        Set<TagKey<T>> names = TagLoader.listTags(key).stream().map(l -> TagKey.create(key, l)).collect(Collectors.toCollection(LinkedHashSet::new));
        synchronized (this) {
            names.addAll(namedTags.keySet());
        }
        return names.stream();
    }

    @Override public HolderOwner<T> holderOwner() { return lookup; }
    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }

    public static final class Lookup<T> implements HolderLookup.RegistryLookup<T> {
        private final MappedRegistry<T> registry;

        Lookup(MappedRegistry<T> registry) { this.registry = registry; }

        public MappedRegistry<T> registry() { return registry; }
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return registry.key; }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return registry.getHolder(k); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return registry.getTag(tag); }
        @Override public Stream<Holder.Reference<T>> listElements() { return registry.holders(); }
        @Override public Stream<HolderSet.Named<T>> listTags() { return registry.getTags().map(Pair::getSecond); }
        @Override public String toString() { return "Lookup[" + registry.key.location() + "]"; }
    }
}
