// Working replacement for Minecraft 1.21.1's NbtOps: DataFixerUpper-style ops over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createNumeric(Number n) { return DoubleTag.valueOf(n.doubleValue()); }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createBoolean(boolean v) { return ByteTag.valueOf(v); }
    @Override public Tag createString(String s) { return StringTag.valueOf(s); }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> items = input.toList();
        // Always builds a ListTag, unlike Minecraft, which returns a byte, int or long array tag
        // when every element is a tag of that one numeric type.
        ListTag list = new ListTag();
        boolean same = items.stream().map(Tag::getId).distinct().count() <= 1;
        for (Tag t : items) {
            // mixed lists wrap each element in a compound, as the game does
            if (same) list.add(t);
            else if (t instanceof CompoundTag c) list.add(c);
            else {
                CompoundTag w = new CompoundTag();
                w.put("", t);
                list.add(w);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> {
            // A key that is not a StringTag is turned into text with getAsString here, where
            // Minecraft throws for a non-string key.
            if (p.getSecond() != null && p.getSecond() != EndTag.INSTANCE) tag.put(p.getFirst().getAsString(), p.getSecond());
        });
        return tag;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof CollectionTag<?> c) {
            List<Tag> out = new ArrayList<>();
            for (Tag t : c) out.add(t instanceof CompoundTag w && w.size() == 1 && w.contains("") ? w.get("") : t);
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c)
            return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        // Only a ListTag or the empty tag is accepted, unlike Minecraft, which also appends to
        // byte, int and long array tags.
        if (list != EndTag.INSTANCE && !(list instanceof ListTag)) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        ListTag out = list instanceof ListTag l ? l.copy() : new ListTag();
        if (!out.addTag(out.size(), value)) return DataResult.error(() -> "Can't add " + value + " to " + list, list);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (map != EndTag.INSTANCE && !(map instanceof CompoundTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        if (value != null && value != EndTag.INSTANCE) out.put(key.getAsString(), value);
        return DataResult.success(out);
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) {
            CompoundTag copy = c.copy();
            copy.remove(key);
            return copy;
        }
        return input;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps instanceof NbtOps) {
            @SuppressWarnings("unchecked") U u = (U) input;
            return u;
        }
        return switch (input.getId()) {
            case Tag.TAG_END -> outOps.empty();
            case Tag.TAG_BYTE -> outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT -> outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT -> outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT -> outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE -> outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_STRING -> outOps.createString(input.getAsString());
            case Tag.TAG_COMPOUND -> convertMap(outOps, input);
            default -> convertList(outOps, input);
        };
    }

    @Override
    public String toString() { return "NBT"; }
}
