// Stand-in for Minecraft 1.21.1's ItemCost: plain, only what Sydaza calls (no component predicate).
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count, ItemStack itemStack) {
    public static final Codec<ItemCost> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemCost::item),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count", 1).forGetter(ItemCost::count)
    ).apply(i, ItemCost::new)));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemCost> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<ItemCost>> OPTIONAL_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC.optionalFieldOf("cost").codec());

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count);
    }

    public ItemCost(Holder<Item> item, int count) {
        this(item, count, new ItemStack(item, count));
    }

    /**
     * Matches on the item alone, so a stack with any components passes, while Minecraft also
     * requires the cost's component predicate to match.
     */
    public boolean test(ItemStack stack) {
        return stack.is(item.value());
    }
}
