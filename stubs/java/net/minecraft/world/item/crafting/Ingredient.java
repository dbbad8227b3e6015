// Stand-in for Minecraft 1.21.1's Ingredient: items and item tags, matched against stacks.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private static final Codec<Value> VALUE_CODEC = Codec.lazyInitialized(() -> Codec.withAlternative(
            RecordCodecBuilder.<Value>create(i -> i.group(
                    BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(v -> ((ItemValue) v).item().getItem())
            ).apply(i, item -> new ItemValue(new ItemStack(item)))),
            RecordCodecBuilder.<Value>create(i -> i.group(
                    TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(v -> ((TagValue) v).tag())
            ).apply(i, TagValue::new))));
    private static final Codec<Value> VALUE_CODEC_DISPATCH = Codec.lazyInitialized(() -> Codec.of(
            new com.mojang.serialization.Encoder<Value>() {
                @Override
                public <T> DataResult<T> encode(Value input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                    var map = ops.mapBuilder();
                    if (input instanceof ItemValue iv) {
                        map.add("item", ops.createString(BuiltInRegistries.ITEM.getKey(iv.item().getItem()).toString()));
                    } else if (input instanceof TagValue tv) {
                        map.add("tag", ops.createString(tv.tag().location().toString()));
                    }
                    return map.build(prefix);
                }
            }, VALUE_CODEC));
    public static final Codec<Ingredient> CODEC = Codec.lazyInitialized(() -> Codec.withAlternative(
            VALUE_CODEC_DISPATCH.listOf().xmap(Ingredient::new, i -> i.values),
            VALUE_CODEC_DISPATCH.xmap(v -> new Ingredient(List.of(v)), i -> i.values.get(0))));
    public static final Codec<Ingredient> CODEC_NONEMPTY = Codec.lazyInitialized(() -> CODEC.validate(
            i -> i.values.isEmpty() ? DataResult.error(() -> "Item array cannot be empty") : DataResult.success(i)));
    /**
     * Sends the item and tag entries themselves, whereas Minecraft sends the resolved item stacks,
     * so a tag entry received here is still looked up in the receiver's tags.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final List<Value> values;
    @Nullable
    private ItemStack[] itemStacks;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<Value> values = new ArrayList<>();
        stacks.filter(s -> !s.isEmpty()).forEach(s -> values.add(new ItemValue(s)));
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)));
    }

    public ItemStack[] getItems() {
        if (itemStacks == null) {
            LinkedHashSet<Item> seen = new LinkedHashSet<>();
            List<ItemStack> out = new ArrayList<>();
            for (Value v : values) {
                for (ItemStack s : v.getItems()) if (seen.add(s.getItem())) out.add(s);
            }
            itemStacks = out.toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return values.isEmpty();
        for (Value v : values) if (v.test(stack)) return true;
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean hasNoItems() {
        return getItems().length == 0;
    }

    public boolean isSimple() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public interface Value {
        java.util.Collection<ItemStack> getItems();

        boolean test(ItemStack stack);
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public java.util.Collection<ItemStack> getItems() {
            return List.of(item);
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(item.getItem());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemValue other && other.item.getItem() == item.getItem() && other.item.getCount() == item.getCount();
        }

        @Override
        public int hashCode() {
            return item.getItem().hashCode();
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public java.util.Collection<ItemStack> getItems() {
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(h));
            return out;
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(tag);
        }
    }
}
