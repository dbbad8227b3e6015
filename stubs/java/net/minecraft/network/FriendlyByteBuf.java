// Stand-in for Minecraft 1.21.1's FriendlyByteBuf: a netty ByteBuf (delegating to the wrapped one) with the game's helpers.
package net.minecraft.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends ByteBuf {
    public static final int DEFAULT_NBT_QUOTA = 2097152;
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }


    public static int readVarInt(ByteBuf buf) { return VarInt.read(buf); }
    public static ByteBuf writeVarInt(ByteBuf buf, int v) { return VarInt.write(buf, v); }

    /**
     * Throws IllegalStateException where Minecraft throws netty's DecoderException, and skips its
     * checks for a negative length, too few readable bytes and too many decoded characters: with
     * max 10, 25 ASCII bytes pass here (25 ≤ 30) and give a 25-character string, which Minecraft
     * rejects.
     */
    public static String readUtf(ByteBuf buf, int max) {
        int len = VarInt.read(buf);
        if (len > max * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + max * 3 + ")");
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Throws IllegalStateException where Minecraft throws netty's EncoderException for the same
     * character-count limit.
     */
    public static void writeUtf(ByteBuf buf, CharSequence s, int max) {
        if (s.length() > max) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * Reads without the DEFAULT_NBT_QUOTA limit Minecraft applies, returns the end tag itself
     * where Minecraft returns null, and wraps IO failures in UncheckedIOException rather than a
     * netty codec exception.
     */
    public static Tag readNbt(ByteBuf buf) {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * IO failures surface as UncheckedIOException instead of netty's EncoderException, which
     * Minecraft throws here.
     */
    public static void writeNbt(ByteBuf buf, Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readVarInt() { return VarInt.read(source); }
    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(source, v); return this; }
    public long readVarLong() { return VarLong.read(source); }
    public FriendlyByteBuf writeVarLong(long v) { VarLong.write(source, v); return this; }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int max) { return readUtf(source, max); }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    public FriendlyByteBuf writeUtf(String s, int max) { writeUtf(source, s, max); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public GlobalPos readGlobalPos() { return GlobalPos.of(readResourceKey(Registries.DIMENSION), readBlockPos()); }
    public void writeGlobalPos(GlobalPos pos) { writeResourceKey(pos.dimension()); writeBlockPos(pos.pos()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation l) { writeUtf(l.toString()); return this; }
    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) { return ResourceKey.create(registry, readResourceLocation()); }
    public void writeResourceKey(ResourceKey<?> key) { writeResourceLocation(key.location()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    /**
     * Any tag that is not a compound, the end tag included, gives null here; Minecraft gives null
     * only for the end tag and throws a DecoderException for every other non-compound tag.
     */
    public CompoundTag readNbt() { return readNbt(source) instanceof CompoundTag c ? c : null; }
    public FriendlyByteBuf writeNbt(Tag tag) { writeNbt(source, tag); return this; }
    /**
     * No upper bound on the length prefix, unlike Minecraft, which rejects a length above the
     * readable bytes before allocating; the int and long array readers below lack the same check.
     */
    public byte[] readByteArray() { byte[] b = new byte[readVarInt()]; readBytes(b); return b; }
    public FriendlyByteBuf writeByteArray(byte[] b) { writeVarInt(b.length); writeBytes(b); return this; }
    public int[] readVarIntArray() { int[] a = new int[readVarInt()]; for (int i = 0; i < a.length; i++) a[i] = readVarInt(); return a; }
    public FriendlyByteBuf writeVarIntArray(int[] a) { writeVarInt(a.length); for (int v : a) writeVarInt(v); return this; }
    public long[] readLongArray() { long[] a = new long[readVarInt()]; for (int i = 0; i < a.length; i++) a[i] = readLong(); return a; }
    public FriendlyByteBuf writeLongArray(long[] a) { writeVarInt(a.length); for (long v : a) writeLong(v); return this; }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        C c = factory.apply(n);
        for (int i = 0; i < n; i++) c.add(reader.decode(this));
        return c;
    }

    public <T> void writeCollection(Collection<T> c, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(c.size());
        for (T t : c) writer.encode(this, t);
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readCollection(ArrayList::new, reader); }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> k, StreamDecoder<? super FriendlyByteBuf, V> v) {
        int n = readVarInt();
        M m = factory.apply(n);
        for (int i = 0; i < n; i++) m.put(k.decode(this), v.decode(this));
        return m;
    }

    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> k, StreamDecoder<? super FriendlyByteBuf, V> v) { return readMap(HashMap::new, k, v); }

    public <K, V> void writeMap(Map<K, V> m, StreamEncoder<? super FriendlyByteBuf, K> k, StreamEncoder<? super FriendlyByteBuf, V> v) {
        writeVarInt(m.size());
        m.forEach((a, b) -> { k.encode(this, a); v.encode(this, b); });
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty(); }

    public <T> void writeOptional(Optional<T> o, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(o.isPresent());
        o.ifPresent(t -> writer.encode(this, t));
    }

    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readBoolean() ? reader.decode(this) : null; }

    public <T> void writeNullable(T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.encode(this, value);
    }

    public <T> T readJsonWithCodec(Codec<T> codec) {
        JsonElement json = JsonParser.parseString(readUtf());
        return codec.parse(JsonOps.INSTANCE, json).getOrThrow(DecoderException::new);
    }

    public <T> void writeJsonWithCodec(Codec<T> codec, T value) {
        writeUtf(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow(EncoderException::new).toString());
    }

    /**
     * Plain runtime exceptions, not the netty DecoderException and EncoderException that
     * Minecraft's JSON codec helpers throw, so a catch for the netty types misses them.
     */
    public static class DecoderException extends RuntimeException {
        public DecoderException(String message) { super(message); }
    }

    public static class EncoderException extends RuntimeException {
        public EncoderException(String message) { super(message); }
    }

    // ByteBuf, delegated to the wrapped buffer.
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int n) { return source.release(n); }
    @Override public int capacity() { return source.capacity(); }
    @Override public io.netty.buffer.ByteBuf capacity(int p0) { io.netty.buffer.ByteBuf r = source.capacity(p0); return r == source ? this : r; }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return source.alloc(); }
    @Override public java.nio.ByteOrder order() { return source.order(); }
    @Override public io.netty.buffer.ByteBuf order(java.nio.ByteOrder p0) { io.netty.buffer.ByteBuf r = source.order(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf unwrap() { io.netty.buffer.ByteBuf r = source.unwrap(); return r == source ? this : r; }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public io.netty.buffer.ByteBuf asReadOnly() { io.netty.buffer.ByteBuf r = source.asReadOnly(); return r == source ? this : r; }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public io.netty.buffer.ByteBuf readerIndex(int p0) { io.netty.buffer.ByteBuf r = source.readerIndex(p0); return r == source ? this : r; }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public io.netty.buffer.ByteBuf writerIndex(int p0) { io.netty.buffer.ByteBuf r = source.writerIndex(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setIndex(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setIndex(p0, p1); return r == source ? this : r; }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int p0) { return source.isReadable(p0); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int p0) { return source.isWritable(p0); }
    @Override public io.netty.buffer.ByteBuf clear() { io.netty.buffer.ByteBuf r = source.clear(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf markReaderIndex() { io.netty.buffer.ByteBuf r = source.markReaderIndex(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf resetReaderIndex() { io.netty.buffer.ByteBuf r = source.resetReaderIndex(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf markWriterIndex() { io.netty.buffer.ByteBuf r = source.markWriterIndex(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf resetWriterIndex() { io.netty.buffer.ByteBuf r = source.resetWriterIndex(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf discardReadBytes() { io.netty.buffer.ByteBuf r = source.discardReadBytes(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf discardSomeReadBytes() { io.netty.buffer.ByteBuf r = source.discardSomeReadBytes(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf ensureWritable(int p0) { io.netty.buffer.ByteBuf r = source.ensureWritable(p0); return r == source ? this : r; }
    @Override public int ensureWritable(int p0, boolean p1) { return source.ensureWritable(p0, p1); }
    @Override public boolean getBoolean(int p0) { return source.getBoolean(p0); }
    @Override public byte getByte(int p0) { return source.getByte(p0); }
    @Override public short getUnsignedByte(int p0) { return source.getUnsignedByte(p0); }
    @Override public short getShort(int p0) { return source.getShort(p0); }
    @Override public short getShortLE(int p0) { return source.getShortLE(p0); }
    @Override public int getUnsignedShort(int p0) { return source.getUnsignedShort(p0); }
    @Override public int getUnsignedShortLE(int p0) { return source.getUnsignedShortLE(p0); }
    @Override public int getMedium(int p0) { return source.getMedium(p0); }
    @Override public int getMediumLE(int p0) { return source.getMediumLE(p0); }
    @Override public int getUnsignedMedium(int p0) { return source.getUnsignedMedium(p0); }
    @Override public int getUnsignedMediumLE(int p0) { return source.getUnsignedMediumLE(p0); }
    @Override public int getInt(int p0) { return source.getInt(p0); }
    @Override public int getIntLE(int p0) { return source.getIntLE(p0); }
    @Override public long getUnsignedInt(int p0) { return source.getUnsignedInt(p0); }
    @Override public long getUnsignedIntLE(int p0) { return source.getUnsignedIntLE(p0); }
    @Override public long getLong(int p0) { return source.getLong(p0); }
    @Override public long getLongLE(int p0) { return source.getLongLE(p0); }
    @Override public char getChar(int p0) { return source.getChar(p0); }
    @Override public float getFloat(int p0) { return source.getFloat(p0); }
    @Override public double getDouble(int p0) { return source.getDouble(p0); }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1) { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1, p2, p3); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, byte[] p1) { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, byte[] p1, int p2, int p3) { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1, p2, p3); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, java.nio.ByteBuffer p1) { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf getBytes(int p0, java.io.OutputStream p1, int p2) throws java.io.IOException { io.netty.buffer.ByteBuf r = source.getBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public int getBytes(int p0, java.nio.channels.GatheringByteChannel p1, int p2) throws java.io.IOException { return source.getBytes(p0, p1, p2); }
    @Override public int getBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException { return source.getBytes(p0, p1, p2, p3); }
    @Override public java.lang.CharSequence getCharSequence(int p0, int p1, java.nio.charset.Charset p2) { return source.getCharSequence(p0, p1, p2); }
    @Override public io.netty.buffer.ByteBuf setBoolean(int p0, boolean p1) { io.netty.buffer.ByteBuf r = source.setBoolean(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setByte(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setByte(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setShort(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setShort(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setShortLE(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setShortLE(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setMedium(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setMedium(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setMediumLE(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setMediumLE(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setInt(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setInt(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setIntLE(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setIntLE(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setLong(int p0, long p1) { io.netty.buffer.ByteBuf r = source.setLong(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setLongLE(int p0, long p1) { io.netty.buffer.ByteBuf r = source.setLongLE(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setChar(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setChar(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setFloat(int p0, float p1) { io.netty.buffer.ByteBuf r = source.setFloat(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setDouble(int p0, double p1) { io.netty.buffer.ByteBuf r = source.setDouble(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1) { io.netty.buffer.ByteBuf r = source.setBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) { io.netty.buffer.ByteBuf r = source.setBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) { io.netty.buffer.ByteBuf r = source.setBytes(p0, p1, p2, p3); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setBytes(int p0, byte[] p1) { io.netty.buffer.ByteBuf r = source.setBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setBytes(int p0, byte[] p1, int p2, int p3) { io.netty.buffer.ByteBuf r = source.setBytes(p0, p1, p2, p3); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf setBytes(int p0, java.nio.ByteBuffer p1) { io.netty.buffer.ByteBuf r = source.setBytes(p0, p1); return r == source ? this : r; }
    @Override public int setBytes(int p0, java.io.InputStream p1, int p2) throws java.io.IOException { return source.setBytes(p0, p1, p2); }
    @Override public int setBytes(int p0, java.nio.channels.ScatteringByteChannel p1, int p2) throws java.io.IOException { return source.setBytes(p0, p1, p2); }
    @Override public int setBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException { return source.setBytes(p0, p1, p2, p3); }
    @Override public io.netty.buffer.ByteBuf setZero(int p0, int p1) { io.netty.buffer.ByteBuf r = source.setZero(p0, p1); return r == source ? this : r; }
    @Override public int setCharSequence(int p0, java.lang.CharSequence p1, java.nio.charset.Charset p2) { return source.setCharSequence(p0, p1, p2); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public io.netty.buffer.ByteBuf readBytes(int p0) { io.netty.buffer.ByteBuf r = source.readBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readSlice(int p0) { io.netty.buffer.ByteBuf r = source.readSlice(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readRetainedSlice(int p0) { io.netty.buffer.ByteBuf r = source.readRetainedSlice(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0) { io.netty.buffer.ByteBuf r = source.readBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1) { io.netty.buffer.ByteBuf r = source.readBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) { io.netty.buffer.ByteBuf r = source.readBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] p0) { io.netty.buffer.ByteBuf r = source.readBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] p0, int p1, int p2) { io.netty.buffer.ByteBuf r = source.readBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer p0) { io.netty.buffer.ByteBuf r = source.readBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream p0, int p1) throws java.io.IOException { io.netty.buffer.ByteBuf r = source.readBytes(p0, p1); return r == source ? this : r; }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel p0, int p1) throws java.io.IOException { return source.readBytes(p0, p1); }
    @Override public java.lang.CharSequence readCharSequence(int p0, java.nio.charset.Charset p1) { return source.readCharSequence(p0, p1); }
    @Override public int readBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException { return source.readBytes(p0, p1, p2); }
    @Override public io.netty.buffer.ByteBuf skipBytes(int p0) { io.netty.buffer.ByteBuf r = source.skipBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBoolean(boolean p0) { io.netty.buffer.ByteBuf r = source.writeBoolean(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeByte(int p0) { io.netty.buffer.ByteBuf r = source.writeByte(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeShort(int p0) { io.netty.buffer.ByteBuf r = source.writeShort(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeShortLE(int p0) { io.netty.buffer.ByteBuf r = source.writeShortLE(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeMedium(int p0) { io.netty.buffer.ByteBuf r = source.writeMedium(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeMediumLE(int p0) { io.netty.buffer.ByteBuf r = source.writeMediumLE(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeInt(int p0) { io.netty.buffer.ByteBuf r = source.writeInt(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeIntLE(int p0) { io.netty.buffer.ByteBuf r = source.writeIntLE(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeLong(long p0) { io.netty.buffer.ByteBuf r = source.writeLong(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeLongLE(long p0) { io.netty.buffer.ByteBuf r = source.writeLongLE(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeChar(int p0) { io.netty.buffer.ByteBuf r = source.writeChar(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeFloat(float p0) { io.netty.buffer.ByteBuf r = source.writeFloat(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeDouble(double p0) { io.netty.buffer.ByteBuf r = source.writeDouble(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0) { io.netty.buffer.ByteBuf r = source.writeBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1) { io.netty.buffer.ByteBuf r = source.writeBytes(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) { io.netty.buffer.ByteBuf r = source.writeBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] p0) { io.netty.buffer.ByteBuf r = source.writeBytes(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] p0, int p1, int p2) { io.netty.buffer.ByteBuf r = source.writeBytes(p0, p1, p2); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer p0) { io.netty.buffer.ByteBuf r = source.writeBytes(p0); return r == source ? this : r; }
    @Override public int writeBytes(java.io.InputStream p0, int p1) throws java.io.IOException { return source.writeBytes(p0, p1); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel p0, int p1) throws java.io.IOException { return source.writeBytes(p0, p1); }
    @Override public int writeBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException { return source.writeBytes(p0, p1, p2); }
    @Override public io.netty.buffer.ByteBuf writeZero(int p0) { io.netty.buffer.ByteBuf r = source.writeZero(p0); return r == source ? this : r; }
    @Override public int writeCharSequence(java.lang.CharSequence p0, java.nio.charset.Charset p1) { return source.writeCharSequence(p0, p1); }
    @Override public int indexOf(int p0, int p1, byte p2) { return source.indexOf(p0, p1, p2); }
    @Override public int bytesBefore(byte p0) { return source.bytesBefore(p0); }
    @Override public int bytesBefore(int p0, byte p1) { return source.bytesBefore(p0, p1); }
    @Override public int bytesBefore(int p0, int p1, byte p2) { return source.bytesBefore(p0, p1, p2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor p0) { return source.forEachByte(p0); }
    @Override public int forEachByte(int p0, int p1, io.netty.util.ByteProcessor p2) { return source.forEachByte(p0, p1, p2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor p0) { return source.forEachByteDesc(p0); }
    @Override public int forEachByteDesc(int p0, int p1, io.netty.util.ByteProcessor p2) { return source.forEachByteDesc(p0, p1, p2); }
    @Override public io.netty.buffer.ByteBuf copy() { io.netty.buffer.ByteBuf r = source.copy(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf copy(int p0, int p1) { io.netty.buffer.ByteBuf r = source.copy(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf slice() { io.netty.buffer.ByteBuf r = source.slice(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf retainedSlice() { io.netty.buffer.ByteBuf r = source.retainedSlice(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf slice(int p0, int p1) { io.netty.buffer.ByteBuf r = source.slice(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf retainedSlice(int p0, int p1) { io.netty.buffer.ByteBuf r = source.retainedSlice(p0, p1); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf duplicate() { io.netty.buffer.ByteBuf r = source.duplicate(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf retainedDuplicate() { io.netty.buffer.ByteBuf r = source.retainedDuplicate(); return r == source ? this : r; }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int p0, int p1) { return source.nioBuffer(p0, p1); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int p0, int p1) { return source.internalNioBuffer(p0, p1); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int p0, int p1) { return source.nioBuffers(p0, p1); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public java.lang.String toString(java.nio.charset.Charset p0) { return source.toString(p0); }
    @Override public java.lang.String toString(int p0, int p1, java.nio.charset.Charset p2) { return source.toString(p0, p1, p2); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public boolean equals(java.lang.Object p0) { return source.equals(p0); }
    @Override public int compareTo(io.netty.buffer.ByteBuf p0) { return source.compareTo(p0); }
    @Override public java.lang.String toString() { return source.toString(); }
    @Override public io.netty.buffer.ByteBuf retain(int p0) { io.netty.buffer.ByteBuf r = source.retain(p0); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf retain() { io.netty.buffer.ByteBuf r = source.retain(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf touch() { io.netty.buffer.ByteBuf r = source.touch(); return r == source ? this : r; }
    @Override public io.netty.buffer.ByteBuf touch(java.lang.Object p0) { io.netty.buffer.ByteBuf r = source.touch(p0); return r == source ? this : r; }
}
