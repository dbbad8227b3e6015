// Stand-in for Minecraft 1.21.1's CustomData: keeps a private copy of a CompoundTag.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            // Accepts only a compound tag. Vanilla's codec also accepts an SNBT string and parses
            // it.
            return tag instanceof CompoundTag compound
                    ? DataResult.success(Pair.of(new CustomData(compound.copy()), ops.empty()))
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }

        @Override
        public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input.tag.copy()));
        }
    };
    /**
     * A plain alias with no check. Vanilla's CODEC_WITH_ID fails when the tag lacks a string "id"
     * entry.
     */
    public static final Codec<CustomData> CODEC_WITH_ID = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type);
        else stack.set(type, of(tag));
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData updated = stack.getOrDefault(type, EMPTY).update(updater);
        if (updated.tag.isEmpty()) stack.remove(type);
        else stack.set(type, updated);
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    /**
     * Compares each key with exact equals, so a nested compound or list must match whole. Vanilla
     * uses NbtUtils.compareNbt with partial matching, where nested and list subsets also match.
     */
    public boolean matchedBy(CompoundTag other) {
        for (String key : other.getAllKeys()) {
            if (!other.get(key).equals(tag.get(key))) return false;
        }
        return true;
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public int size() {
        return tag.size();
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Deprecated
    public CompoundTag getUnsafe() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
