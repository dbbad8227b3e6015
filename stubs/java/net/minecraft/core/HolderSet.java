// Stand-in for Minecraft 1.21.1's HolderSet: plain, only what Sydaza calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();
    int size();
    Either<TagKey<T>, List<Holder<T>>> unwrap();
    Optional<Holder<T>> getRandomElement(RandomSource random);
    Holder<T> get(int index);
    boolean contains(Holder<T> holder);
    boolean canSerializeIn(HolderOwner<T> owner);
    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> f, E... values) { return direct(Stream.of(values).map(f).toList()); }

    static <E, T> Direct<T> direct(Function<E, Holder<T>> f, Collection<E> values) { return direct(values.stream().map(f).toList()); }

    static <T> Direct<T> empty() { return new Direct<>(List.of()); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override public int size() { return contents().size(); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }
        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public Holder<T> get(int index) { return contents().get(index); }
        @Override public boolean canSerializeIn(HolderOwner<T> owner) { return true; }

        @Override
        public Optional<Holder<T>> getRandomElement(RandomSource random) {
            List<Holder<T>> l = contents();
            return l.isEmpty() ? Optional.empty() : Optional.of(l.get(random.nextInt(l.size())));
        }
    }

    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public Either<TagKey<T>, List<Holder<T>>> unwrap() { return Either.right(contents); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public boolean contains(Holder<T> holder) { return contents.contains(holder); }
        @Override public String toString() { return "DirectSet[" + contents + "]"; }
    }

    class Named<T> extends ListBacked<T> {
        private final HolderOwner<T> owner;
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> contents;

        public Named(HolderOwner<T> owner, TagKey<T> key, Supplier<List<Holder<T>>> contents) {
            this.owner = owner;
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> key() { return key; }
        /**
         * The supplier is called on every read with no bound check, while Minecraft's named set
         * holds contents bound once and throws an IllegalStateException when read before binding.
         */
        @Override protected List<Holder<T>> contents() { return contents.get(); }
        @Override public Either<TagKey<T>, List<Holder<T>>> unwrap() { return Either.left(key); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean contains(Holder<T> holder) { return holder.is(key); }
        @Override public boolean canSerializeIn(HolderOwner<T> other) { return owner.canSerializeIn(other); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents(); }
    }
}
