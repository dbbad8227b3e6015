// Stand-in for Minecraft 1.21.1's ByteBufCodecs: really writes and reads a netty ByteBuf.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> {
        VarInt.write(b, v.length);
        b.writeBytes(v);
    }, b -> {
        // The length prefix is used as the array size with no limit, while Minecraft rejects
        // lengths above the readable bytes with a DecoderException.
        byte[] v = new byte[VarInt.read(b)];
        b.readBytes(v);
        return v;
    });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> {
        if (t instanceof CompoundTag c) return c;
        throw new FriendlyByteBuf.DecoderException("Not a compound tag: " + t);
    }, c -> c);
    /**
     * This is the same codec as COMPOUND_TAG here, while Minecraft's trusted variant reads without
     * the NBT size quota.
     */
    StreamCodec<ByteBuf, CompoundTag> TRUSTED_COMPOUND_TAG = COMPOUND_TAG;
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (b, v) -> FriendlyByteBuf.writeNbt(b, v.orElse(null)),
            b -> FriendlyByteBuf.readNbt(b) instanceof CompoundTag c ? Optional.of(c) : Optional.empty());

    static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, v) -> FriendlyByteBuf.writeUtf(b, v, max), b -> FriendlyByteBuf.readUtf(b, max));
    }

    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) { return fromCodec(codec, NbtOps.INSTANCE); }

    static <T> StreamCodec<ByteBuf, T> fromCodecTrusted(Codec<T> codec) { return fromCodec(codec); }

    private static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec, DynamicOps<Tag> ops) {
        return TAG.map(t -> codec.parse(ops, t).getOrThrow(FriendlyByteBuf.DecoderException::new),
                v -> codec.encodeStart(ops, v).getOrThrow(FriendlyByteBuf.EncoderException::new));
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                Tag t = FriendlyByteBuf.readNbt(buf);
                return codec.parse(RegistryOps.create(NbtOps.INSTANCE, buf.registryAccess()), t).getOrThrow(FriendlyByteBuf.DecoderException::new);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T value) {
                Tag t = codec.encodeStart(RegistryOps.create(NbtOps.INSTANCE, buf.registryAccess()), value).getOrThrow(FriendlyByteBuf.EncoderException::new);
                FriendlyByteBuf.writeNbt(buf, t);
            }
        };
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistriesTrusted(Codec<T> codec) { return fromCodecWithRegistries(codec); }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return new StreamCodec<>() {
            @Override public Optional<V> decode(B buf) { return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty(); }

            @Override
            public void encode(B buf, Optional<V> value) {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> codec.encode(buf, v));
            }
        };
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int max) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buf) {
                int n = VarInt.read(buf);
                if (n > max) throw new FriendlyByteBuf.DecoderException(n + " elements exceeded max size of: " + max);
                C c = factory.apply(Math.min(n, 65536));
                for (int i = 0; i < n; i++) c.add(codec.decode(buf));
                return c;
            }

            @Override
            public void encode(B buf, C value) {
                // Encoding never checks the size against max here, while Minecraft throws an
                // EncoderException when the collection is larger.
                VarInt.write(buf, value.size());
                for (V v : value) codec.encode(buf, v);
            }
        };
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return codec -> collection(ArrayList::new, codec); }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) { return codec -> collection(ArrayList::new, codec, max); }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buf) {
                int n = VarInt.read(buf);
                // The count goes to the factory with no max check and no cap, whereas Minecraft
                // checks a max and sizes the map at min(count, 65536).
                M m = factory.apply(n);
                for (int i = 0; i < n; i++) m.put(keys.decode(buf), values.decode(buf));
                return m;
            }

            @Override
            public void encode(B buf, M value) {
                VarInt.write(buf, value.size());
                value.forEach((k, v) -> {
                    keys.encode(buf, k);
                    values.encode(buf, v);
                });
            }
        };
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    private static <T> Registry<T> registryOf(ByteBuf buf, ResourceKey<? extends Registry<T>> key) {
        RegistryAccess access = buf instanceof RegistryFriendlyByteBuf r ? r.registryAccess() : RegistryAccess.standIn();
        return access.registryOrThrow(key);
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return new StreamCodec<>() {
            @Override public T decode(RegistryFriendlyByteBuf buf) { return registryOf(buf, key).byIdOrThrow(VarInt.read(buf)); }
            @Override public void encode(RegistryFriendlyByteBuf buf, T value) { VarInt.write(buf, registryOf(buf, key).getIdOrThrow(value)); }
        };
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> key) {
        return new StreamCodec<>() {
            @Override
            public Holder<T> decode(RegistryFriendlyByteBuf buf) {
                int id = VarInt.read(buf);
                return registryOf(buf, key).getHolder(id).orElseThrow(() -> new FriendlyByteBuf.DecoderException("No element with id " + id));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Holder<T> value) { VarInt.write(buf, registryOf(buf, key).getIdOrThrow(value.value())); }
        };
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holder(ResourceKey<? extends Registry<T>> key, StreamCodec<? super RegistryFriendlyByteBuf, T> direct) {
        return new StreamCodec<>() {
            @Override
            public Holder<T> decode(RegistryFriendlyByteBuf buf) {
                int id = VarInt.read(buf);
                if (id == 0) return Holder.direct(direct.decode(buf));
                return registryOf(buf, key).getHolder(id - 1).orElseThrow(() -> new FriendlyByteBuf.DecoderException("No element with id " + id));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Holder<T> value) {
                if (value.kind() == Holder.Kind.DIRECT) {
                    VarInt.write(buf, 0);
                    direct.encode(buf, value.value());
                } else {
                    VarInt.write(buf, registryOf(buf, key).getIdOrThrow(value.value()) + 1);
                }
            }
        };
    }
}
